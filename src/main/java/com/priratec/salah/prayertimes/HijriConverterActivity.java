package com.priratec.salah.prayertimes;

import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.priratec.adapters.DrawerAdapter;
import com.priratec.analytics.AnalyticsTracker;
import com.priratec.hijri.HijriFragment;
import com.priratec.util.AppState;
import com.priratec.util.DrawerMenu;
import com.priratec.ksa.saudiarabiaprayertimings.R;

/**
 * Hijri date screen sharing MainActivity's layout, ad banner and navigation drawer.
 */
public class HijriConverterActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private Toolbar toolbar;
    RecyclerView recyclerView;                            // Declaring RecyclerView
    RecyclerView.Adapter adapter;                         // Declaring Adapter For Recycler View
    RecyclerView.LayoutManager layoutManager;             // Declaring Layout Manager as a linear layout manager
    DrawerLayout drawerLayout;                            // Declaring DrawerLayout
    ActionBarDrawerToggle drawerToggle;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Advert setup
        final AdView adView = findViewById(R.id.adView);
        // Banner stays hidden until an ad loads and is removed from layout on failure, so no empty
        // space shows.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(android.view.View.GONE);
                super.onAdFailedToLoad(errorCode);
            }
        });

        adView.loadAd(AppState.createAdRequest());

        toolbar = findViewById(R.id.tool_bar);

        setSupportActionBar(toolbar);

        // Adds the fragment only on first creation; on recreation the restored one is kept.
        if (savedInstanceState == null) {

            HijriFragment fragment = new HijriFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }

        // Recorded as the current activity so shared app code can reach it.
        AppState.currentActivity = this;
        AnalyticsTracker.sendScreenView(R.string.screen_hijri);

        // START OF DRAWER FUNCTIONALITY

        recyclerView = findViewById(R.id.RecyclerView); // Assigning the RecyclerView Object to the xml View

        // Drawer items do not change the RecyclerView's size, so layout passes can be skipped.
        recyclerView.setHasFixedSize(true); // Letting the system know that the list objects are of fixed size

        adapter = new DrawerAdapter(DrawerMenu.menuTitles, DrawerMenu.menuIcons, getString(R.string.app_name), getString(R.string.website), MainActivity.drawerHeaderImage);       // Creating the Adapter of DrawerAdapter class
        recyclerView.setAdapter(adapter);                              // Setting the adapter to RecyclerView

        // Create a Gesture Detector to handle menu clicks
        GestureDetector gestureDetector = new GestureDetector(HijriConverterActivity.this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });

        drawerLayout = findViewById(R.id.DrawerLayout);
        // Taps on drawer rows are handled by the shared menu listener, which also closes this
        // drawer.
        recyclerView.addOnItemTouchListener(DrawerMenu.createMenuTouchListener(this, gestureDetector, drawerLayout));

        layoutManager = new LinearLayoutManager(this);                 // Creating a layout Manager

        recyclerView.setLayoutManager(layoutManager);                 // Setting the layout Manager
        // Ties the toolbar's navigation button to the drawer; open and close only defer to the
        // base behaviour.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open, R.string.close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);                                 // Drawer Listener set to the Drawer object
        // Syncs the toggle icon with the drawer's current state.
        drawerToggle.syncState();

        // END OF THE DRAWER FUNCTIONALITY
    }


}
