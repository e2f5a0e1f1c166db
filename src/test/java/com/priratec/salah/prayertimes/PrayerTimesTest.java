package com.priratec.salah.prayertimes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.data.DateComponents;
import com.priratec.TestSupport;
import com.priratec.ksa.saudiarabiaprayertimings.R;
import com.priratec.util.DateFormatter;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PrayerTimesTest {

    private static final int[] TIME_VIEWS = {R.id.fajr_time, R.id.shurooq_time, R.id.zuhr_time, R.id.asr_time, R.id.maghrib_time, R.id.isha_time};
    private MainActivity activity;

    private ActivityController<MainActivity> create(String city, String cache) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("selected_city", city).putString("pref_time_units", "24").putString("Prayer", cache).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
        activity = controller.get();
        return controller;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The times the stand-in computes for Jeddah today, in the given pattern, Saudi time. */
    private static String[] jeddah(String pattern) {
        PrayerTimes t = new PrayerTimes(new Coordinates(21.49, 39.19), DateComponents.from(new Date()), CalculationMethod.UMM_AL_QURA.getParameters());
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Riyadh"));
        return new String[]{f.format(t.fajr), f.format(t.sunrise), f.format(t.dhuhr), f.format(t.asr), f.format(t.maghrib), f.format(t.isha)};
    }

    @Test
    public void homeShowsTheStandInsTimesCountdownAndWeatherIn24Or12Hours() throws Exception {
        TestSupport.servers();
        create("Jeddah", null).resume().visible();
        assertTrue(TestSupport.waitUntil(() -> !text(R.id.fajr_time).isEmpty() && !text(R.id.temperature_textview).isEmpty()
                && ((ImageView) activity.findViewById(R.id.weahter_icon)).getDrawable() != null));
        assertEquals("Jeddah", text(R.id.city_texview));
        assertEquals(DateFormatter.format(Calendar.getInstance()), text(R.id.date_texview));
        String[] expected = jeddah("HH:mm");
        for (int i = 0; i < 6; i++) {
            assertEquals(expected[i], text(TIME_VIEWS[i]));
        }
        assertTrue(text(R.id.next_prayer).matches("Fajr|Shurooq|Zuhr|Asr|Maghrib|Isha"));
        assertTrue(text(R.id.time_remaining).matches("- \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(text(R.id.temperature_textview).matches("-?\\d+°C"));

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("pref_time_units", "12").commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        expected = jeddah("h:mm a");
        for (int i = 0; i < 6; i++) {
            assertEquals(expected[i], text(TIME_VIEWS[i]));
        }
    }

    @Test
    public void withTheServerDownTheCachedTimesComeBack() {
        TestSupport.serversDown();
        ActivityController<MainActivity> controller = create("Riyadh", null);
        assertEquals("", text(R.id.fajr_time));
        // cached only now, so it is the failed fetch in onResume that reads it
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("Prayer", "{\"success\":true,"
                + "\"cities\":[{\"city\":\"Riyadh\",\"timings\":{\"fajr\":\"04:01\",\"shurooq\":\"05:20\",\"zuhr\":\"11:50\","
                + "\"asr\":\"15:10\",\"maghrib\":\"18:15\",\"isha\":\"19:45\",\"date\":\"01-05-2024\"}}],"
                + "\"lastUpdated\":\"2024-05-01T10:00:00.000+0300\"}").commit();
        controller.resume().visible();
        assertTrue(TestSupport.waitUntil(() -> text(R.id.fajr_time).equals("04:01")));
        assertEquals("19:45", text(R.id.isha_time));
        assertTrue(text(R.id.lastUpdated_texview).startsWith("Last updated "));
    }

    @Test
    public void aCityTheServerDoesNotKnowShowsItsMessage() throws Exception {
        TestSupport.servers();
        create("Riyadh", null).resume().visible();
        MainActivity.cityQuery = "Atlantis";
        ((PrayerTimesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)).fetchPrayerTimes();
        assertTrue(TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(dialog).getTitle().toString());
        assertTrue(((TextView) shadowOf(dialog).getView()).getText().toString().contains("\"Atlantis\""));
    }

    @Test
    public void introHintShowsOnceAndBackClosesTheBlurredPanelBeforeLeaving() throws Exception {
        TestSupport.servers();
        create("Riyadh", null).resume().visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View decor = activity.getWindow().getDecorView();
        ArrayList<View> hints = new ArrayList<>();
        decor.findViewsWithText(hints, activity.getString(R.string.intro_home), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, hints.size());

        long now = SystemClock.uptimeMillis();
        activity.findViewById(R.id.bg_img).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        settle(panel, SlidingUpPanelLayout.PanelState.EXPANDED);
        assertEquals(1f, activity.findViewById(R.id.bg_img).getAlpha(), 0.01f);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        settle(panel, SlidingUpPanelLayout.PanelState.COLLAPSED);
        assertEquals(0f, activity.findViewById(R.id.bg_img).getAlpha(), 0.01f);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        create("Riyadh", null).resume().visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        hints.clear();
        activity.getWindow().getDecorView().findViewsWithText(hints, activity.getString(R.string.intro_home), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(0, hints.size());
    }

    /** Robolectric draws no frames: runs the panel's slide until it reaches the state. */
    private static void settle(SlidingUpPanelLayout panel, SlidingUpPanelLayout.PanelState state) {
        for (int i = 0; i < 200 && panel.getPanelState() != state; i++) {
            panel.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertEquals(state, panel.getPanelState());
    }
}
