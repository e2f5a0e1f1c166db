package com.priratec.salah.prayertimes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.priratec.TestSupport;
import com.priratec.ksa.saudiarabiaprayertimings.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    private static int dotSize(Activity activity, int id) {
        return activity.findViewById(id).getLayoutParams().width;
    }

    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstStartWalksThroughSetupAndStoresTheChoices() throws Exception {
        TestSupport.servers();
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent toSetup = nextStarted(launcher);
        assertEquals(HomeActivity.class.getName(), toSetup.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, toSetup).setup().get();
        ViewPager pager = home.findViewById(R.id.viewPager);
        float density = home.getResources().getDisplayMetrics().density;
        int large = (int) (25 * density);
        int small = (int) (15 * density);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(large, dotSize(home, R.id.indicator1));
        assertEquals(small, dotSize(home, R.id.indicator3));

        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(large, dotSize(home, R.id.indicator3));
        assertEquals(small, dotSize(home, R.id.indicator1));

        home.findViewById(R.id.city_jeddah).performClick();
        home.findViewById(R.id.chkrepeatalarm).performClick();
        home.findViewById(R.id.radioImperial).performClick();
        home.findViewById(R.id.radioTwentyFour).performClick();
        home.findViewById(R.id.radioWalking).performClick();

        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(large, dotSize(home, R.id.indicator2));

        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.start).performClick();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
        assertEquals("Jeddah", prefs.getString("selected_city", null));
        assertEquals("Imperial", prefs.getString("pref_units", null));
        assertEquals("24", prefs.getString("pref_time_units", null));
        assertEquals("walking", prefs.getString("pref_travelmode", null));
        assertFalse(prefs.getBoolean("pref_recurring_alarm", true));
        assertTrue(home.isFinishing());
        Intent toMain = nextStarted(home);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        TextView isha = main.findViewById(R.id.isha_time);
        assertTrue(TestSupport.waitUntil(() -> isha.getText().length() > 0));
        assertEquals("Jeddah", ((TextView) main.findViewById(R.id.city_texview)).getText().toString());
        assertTrue(isha.getText().toString(), isha.getText().toString().matches("(1[3-9]|2[0-3]):[0-5]\\d"));

        // A second start goes straight to the prayer times.
        Activity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(again.isFinishing());
        assertEquals(null, nextStarted(again));
    }
}
