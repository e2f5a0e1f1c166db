/*
 * Turns taps on a drawer RecyclerView into screen launches. Three parallel arrays give each menu
 * entry its title, icon and Activity class. The listener built here closes the drawer, logs the
 * entry's title to analytics and starts that entry's Activity.
 */
package com.priratec.util;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.priratec.analytics.AnalyticsTracker;
import com.priratec.ksa.saudiarabiaprayertimings.R;
import com.priratec.maps.MosqueRecyclerList;
import com.priratec.salah.prayertimes.AllahNamesActivity;
import com.priratec.salah.prayertimes.CompassActivity;
import com.priratec.salah.prayertimes.CrossPromote_Activity;
import com.priratec.salah.prayertimes.HijriConverterActivity;
import com.priratec.salah.prayertimes.MainActivity;
import com.priratec.salah.prayertimes.SettingsActivity;

public final class DrawerMenu {

    public static final String[] menuTitles = {"Prayer Times", "Qibla", "Mosques Nearby", "Hijri Converter",
            "Names", "Settings", "More Apps"};

    public static final int[] menuIcons = {R.drawable.drawer_prayer, R.drawable.drawer_qibla, R.drawable.drawer_mosques,
            R.drawable.drawer_hijri, R.drawable.drawer_names, R.drawable.drawer_settings, R.drawable.drawer_more};

    /**
     * Must keep the same order and length as menuTitles and menuIcons, because one index derived
     * from the adapter position selects from both the titles and this array.
     */
    private static final Class<?>[] menuScreens = {MainActivity.class, CompassActivity.class, MosqueRecyclerList.class,
            HijriConverterActivity.class, AllahNamesActivity.class, SettingsActivity.class, CrossPromote_Activity.class};

    private DrawerMenu() {
    }

    public static RecyclerView.OnItemTouchListener createMenuTouchListener(final Activity activity,
            final GestureDetector gestureDetector, final DrawerLayout drawerLayout) {
        return new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                // A row counts as selected only when there is a child under the touch point and
                // the given gesture detector reports the event as handled; anything else falls
                // through to false.
                if (child != null && gestureDetector.onTouchEvent(motionEvent)) {
                    int position = recyclerView.getChildAdapterPosition(child);
                    // Position 0 opens nothing, and RecyclerView.NO_POSITION (-1) is excluded too.
                    // Later positions shift down by one, so position 3 opens menuScreens[2], the
                    // third entry.
                    if (position > 0) {
                        drawerLayout.closeDrawers();
                        AnalyticsTracker.sendDrawerPress(menuTitles[position - 1]);
                        activity.startActivity(new Intent(activity, menuScreens[position - 1]));
                        // Returning true claims the rest of the gesture for this listener, whose
                        // onTouchEvent does nothing with it.
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        };
    }
}
