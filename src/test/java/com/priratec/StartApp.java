/*
 * Runs the app under Robolectric against the stub servers, from its launcher Activity through an
 * optional setup pager to the home screen. It then prints what the home screen shows: city, date,
 * temperature, next prayer with its remaining time, the six prayer times and the last-updated
 * text.
 */
package com.priratec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.priratec.ksa.saudiarabiaprayertimings.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The README's start command, not a test.
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.servers();
        Application app = RuntimeEnvironment.getApplication();
        // If the launcher Activity started another Activity, that one is driven as a setup screen
        // with a pager and a start button, and the Activity it starts becomes the home screen.
        Activity activity = launchOf(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            Activity setup = launchOf(next);
            ViewPager pager = setup.findViewById(R.id.viewPager);
            // Shows pages 1 to 3 in turn. A waitUntil that is already true drains the main looper
            // once, so each page's pending work runs before the start button is clicked.
            for (int page = 1; page <= 3; page++) {
                pager.setCurrentItem(page);
                TestSupport.waitUntil(() -> true);
            }
            setup.findViewById(R.id.start).performClick();
            activity = launchOf(shadowOf(setup).getNextStartedActivity());
        }

        Activity home = activity;
        // Waits up to ten seconds for both the Fajr time and the temperature to be non-empty, so
        // the printout does not catch them still blank.
        TestSupport.waitUntil(() -> text(home, R.id.fajr_time).length() > 0 && text(home, R.id.temperature_textview).length() > 0);
        System.out.println(text(home, R.id.city_texview) + ", " + text(home, R.id.date_texview) + ", " + text(home, R.id.temperature_textview));
        System.out.println("Next: " + text(home, R.id.next_prayer) + " " + text(home, R.id.next_prayer_time) + " " + text(home, R.id.time_remaining));
        int[] names = {R.string.fajr, R.string.shurooq, R.string.zuhr, R.string.asr, R.string.maghrib, R.string.isha};
        int[] times = {R.id.fajr_time, R.id.shurooq_time, R.id.zuhr_time, R.id.asr_time, R.id.maghrib_time, R.id.isha_time};
        for (int i = 0; i < times.length; i++) {
            System.out.println(home.getString(names[i]) + ": " + text(home, times[i]));
        }
        System.out.println(text(home, R.id.lastUpdated_texview));
    }

    private static Activity launchOf(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * A missing view reads as empty text instead of throwing.
     */
    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }
}
