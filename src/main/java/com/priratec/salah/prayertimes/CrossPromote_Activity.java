/*
 * Shows a CrossPromoFragment that loads a URL, under a toolbar with a title and a back arrow. The
 * URL and title come from the launching intent's extras. When there are no extras, they fall back
 * to AppState.getPrayerUrl and the "more" string.
 */
package com.priratec.salah.prayertimes;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.priratec.util.AppState;
import com.priratec.ksa.saudiarabiaprayertimings.R;

public class CrossPromote_Activity extends AppCompatActivity {


    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_crosspromote);

        Bundle args = getIntent().getExtras();

        String url;
        String title;

        // When extras exist but lack "URL" or "title", getString returns null for that value.
        if (args != null) {
            url = args.getString("URL");
            title = args.getString("title");
        } else {
            url = AppState.getPrayerUrl();
            title = getString(R.string.more);
        }

        // Adds the fragment only on first creation. After recreation the fragment manager restores
        // the existing one, and adding again would stack a duplicate.
        if (savedInstanceState == null) {

            CrossPromoFragment crossPromoFragment = new CrossPromoFragment();

            // Pass the URL in bundle
            Bundle data = new Bundle();
            data.putString("URL", url);
            crossPromoFragment.setArguments(data);
            getSupportFragmentManager().beginTransaction().add(R.id.container,crossPromoFragment).commit();

        }

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu_back_white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow behaves like the system back button.
                onBackPressed();
            }
        });

    }



}
