/*
 * Hosts the compass fragment under a toolbar whose navigation icon acts as back, and passes
 * runtime permission results on to that fragment.
 */
package com.priratec.salah.prayertimes;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.priratec.compass.CompassFragment;
import com.priratec.ksa.saudiarabiaprayertimings.R;

public class CompassActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_compass);

        // Adds the fragment only on first creation: after recreation the fragment manager restores
        // it, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new CompassFragment()).commit();
        }

        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(R.string.qibla);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu_back_white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The fragment in the container is cast to CompassFragment and handed the result, so
        // permission requests made through the activity reach it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ((CompassFragment) getSupportFragmentManager().findFragmentById(R.id.container))
                .onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
