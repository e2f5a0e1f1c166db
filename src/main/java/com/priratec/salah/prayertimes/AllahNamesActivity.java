/*
 * Shows a scrollable list of names read from the bundled asset names.dat, together with a
 * navigation drawer, a banner ad and a delayed intro hint. onCreate wires up the toolbar, the ad,
 * the name list and the drawer menu. It then calls loadNames, which parses the asset in groups of
 * four lines and hands the resulting list to a NameAdapter. The activity also writes itself into
 * the shared AppState.currentActivity field, and the drawer header reads
 * MainActivity.drawerHeaderImage, so this screen depends on both static fields.
 */
package com.priratec.salah.prayertimes;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.priratec.adapters.DrawerAdapter;
import com.priratec.adapters.NameAdapter;
import com.priratec.analytics.AnalyticsTracker;
import com.priratec.util.AppState;
import com.priratec.util.DrawerMenu;
import com.priratec.ksa.saudiarabiaprayertimings.R;
import com.priratec.modelclasses.NameEntry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class AllahNamesActivity extends AppCompatActivity {
    public RecyclerView namesList;
    public NameAdapter namesAdapter;
    RecyclerView menuList;
    RecyclerView.Adapter menuAdapter;
    RecyclerView.LayoutManager menuLayoutManager;
    private Toolbar toolbar;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;
    private RecyclerView.LayoutManager namesLayoutManager;
    private AdView adView;
    /**
     * Filled only by loadNames; it starts empty, so each created activity builds its own copy of
     * the entries.
     */
    ArrayList<NameEntry> names = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.allah_names_activity);
        AnalyticsTracker.sendScreenView(R.string.screen_names);

        toolbar = findViewById(R.id.tool_bar);

        setSupportActionBar(toolbar);

        adView = findViewById(R.id.adView);
        // The banner's visibility follows the latest load result: it becomes visible once an ad
        // arrives and is removed from the layout (GONE, not just invisible) when loading fails.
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

        namesList = findViewById(R.id.recycler);
        namesList.setHasFixedSize(true);
        namesLayoutManager = new LinearLayoutManager(this);
        namesList.setLayoutManager(namesLayoutManager);
        // Publishes this instance through a static field shared with other classes; whichever
        // activity sets it last overwrites it.
        AppState.currentActivity = this;

        menuList = findViewById(R.id.RecyclerView);
        menuList.setHasFixedSize(true);
        menuAdapter = new DrawerAdapter(DrawerMenu.menuTitles, DrawerMenu.menuIcons, getString(R.string.app_name),
                getString(R.string.website), MainActivity.drawerHeaderImage);
        drawerLayout = findViewById(R.id.DrawerLayout);
        menuList.setAdapter(menuAdapter);

        // Returning true from onSingleTapUp marks a completed single tap as handled; the detector
        // is passed to DrawerMenu.createMenuTouchListener along with the drawer layout.
        final GestureDetector gestureDetector = new GestureDetector(AllahNamesActivity.this, new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });

        menuList.addOnItemTouchListener(
                DrawerMenu.createMenuTouchListener(this, gestureDetector, drawerLayout)
        );

        menuLayoutManager = new LinearLayoutManager(this);
        menuList.setLayoutManager(menuLayoutManager);
        // The overridden open and close callbacks only call the superclass, so the toggle behaves
        // as a plain ActionBarDrawerToggle tied to the toolbar.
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

        drawerLayout.addDrawerListener(drawerToggle);
        // Aligns the toolbar's drawer indicator with the drawer's current open or closed state,
        // after the toggle has been registered as a listener just above.
        drawerToggle.syncState();
        // Names are loaded after the list has its layout manager, so the adapter set in loadNames
        // can lay out rows at once.
        loadNames();

        try {
            // The hint is posted to the main thread with a 2000 ms delay, which gives the
            // RecyclerView time to lay out rows so that getChildAt(1) can find the second visible
            // row.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // shows the intro hint on the second name in the list
                    new b.a.a.f.a_2.a_3(AllahNamesActivity.this)
                            .a(true)
                            .c(b.a.a.c.c_2.b)
                            .b(b.a.a.c.b_2.a)
                            .a(200)
                            .a()
                            .b(true)
                            .a(getString(R.string.intro_names))
                            .a(namesList.getChildAt(1))
                            .b(getString(R.string.intro_names_key))
                            .c();
                }
            },2000);

        } catch (Exception ex) {
            ex.printStackTrace();
        }



        Log.d("Allahnames", "Completed");
    }

    private void loadNames() {
        try {
            InputStream namesFile;
            String line = "";

            namesFile = getAssets().open("names.dat");
            BufferedReader br = new BufferedReader(new InputStreamReader(namesFile));
            // i is the position inside the current group of four lines, from 1 to 4; case 4 resets
            // it to 0, and the i++ at the end of the loop brings it back to 1.
            int i = 1;
            NameEntry curEntry = new NameEntry();
            // every four lines of the file make up one entry
            while (line != null) {
                Log.d("StackOverflow", line);
                // The line is read at the top of each pass; at end of file readLine returns null,
                // the switch still runs once with that null, and then the loop stops.
                line = br.readLine();
                switch (i) {
                    case 1:
                        curEntry = new NameEntry();
                        curEntry.setName(line);
                        break;
                    case 2:
                        curEntry.setTransliteration(line);
                        break;
                    case 3:
                        curEntry.setMeaning(line);
                        break;
                    case 4:
                        curEntry.setDescription(line);
                        i = 0;
                        // Numbers come from the list size at the moment of adding, so the first
                        // complete entry gets "1", the second "2", and so on; lines after the last
                        // complete group of four never become entries.
                        curEntry.setNumber(String.valueOf(names.size() + 1));
                        names.add(curEntry);
                }
                i++;
            }
            br.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // Reached even when opening or reading the asset throws; the adapter then gets whatever
        // entries were added before the failure, possibly none.
        namesAdapter = new NameAdapter();
        namesList.setAdapter(namesAdapter);
        // The same list instance is given to both setters.
        namesAdapter.setNames(names);
        namesAdapter.setAllNames(names);

    }
}
