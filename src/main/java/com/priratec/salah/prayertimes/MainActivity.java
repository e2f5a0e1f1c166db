/*
 * Main prayer-times screen. With no stored selected city it starts HomeActivity and finishes.
 * Otherwise it shows a banner ad, hosts PrayerTimesFragment and builds the side drawer menu tied
 * to a toolbar toggle. Back collapses the fragment's panel first when it is expanded. cityQuery is
 * refreshed from preferences on each resume.
 */
package com.priratec.salah.prayertimes;

import android.content.Intent;
import android.os.Bundle;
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
import com.priratec.util.AppState;
import com.priratec.util.DrawerMenu;
import com.priratec.util.PrefsHelper;
import com.priratec.ksa.saudiarabiaprayertimings.R;

public class MainActivity extends AppCompatActivity {

    /**
     * Read through static access; null until the first onResume, then the stored city or the
     * default_city string.
     */
    public static String cityQuery;
    public static int drawerHeaderImage = R.mipmap.ic_launcher;

    private PrayerTimesFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (PrefsHelper.getString("selected_city", null) == null) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
            // Returning stops setup on an activity that is finishing and has no layout.
            return;
        }

        setContentView(R.layout.activity_main);

        final AdView adView = findViewById(R.id.adView);
        // The banner is shown only once an ad has loaded and is hidden on failure, so no empty ad
        // area remains.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);
                super.onAdFailedToLoad(errorCode);
            }
        });
        adView.loadAd(AppState.createAdRequest());

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        if (savedInstanceState == null) {
            fragment = new PrayerTimesFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        } else {
            // After recreation the restored fragment is looked up, so onBackPressed reaches the
            // live instance instead of null.
            fragment = (PrayerTimesFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }

        // Stored statically for code that needs the current Activity.
        AppState.currentActivity = this;
        AnalyticsTracker.sendScreenView(R.string.prayer_times);

        RecyclerView recyclerView = findViewById(R.id.RecyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(new DrawerAdapter(DrawerMenu.menuTitles, DrawerMenu.menuIcons, getString(R.string.app_name), getString(R.string.website), drawerHeaderImage));

        // Single taps are reported as handled; the detector goes to the drawer touch listener
        // below.
        GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });

        DrawerLayout drawerLayout = findViewById(R.id.DrawerLayout);
        recyclerView.addOnItemTouchListener(DrawerMenu.createMenuTouchListener(this, gestureDetector, drawerLayout));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open, R.string.close);
        drawerLayout.addDrawerListener(drawerToggle);
        // Makes the toggle icon match the drawer's current open or closed state.
        drawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        cityQuery = PrefsHelper.getString("selected_city", getString(R.string.default_city));
    }

    @Override
    public void onBackPressed() {
        // The null check covers the redirect path, where no fragment was created.
        if (fragment != null && fragment.isPanelExpanded()) {
            fragment.collapsePanel();
        } else {
            super.onBackPressed();
        }
    }
}
