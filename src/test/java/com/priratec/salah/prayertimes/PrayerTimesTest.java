/*
 * Robolectric tests for the main prayer-times screen, the first-run setup pager, the names list
 * and the navigation drawer. create() commits the default shared preferences (city, 24-hour units,
 * cached "Prayer" schedule) before building MainActivity, so each screen starts from a known
 * state. Helpers read view text, count intro hints after letting one second of main-looper time
 * pass, and drive the drawer and sliding panel frame by frame through computeScroll and looper
 * idling. assertTimes recomputes the six daily times with the Adhan library's Umm al-Qura
 * parameters in the Asia/Riyadh zone and compares them with what the screen shows.
 */
package com.priratec.salah.prayertimes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.data.DateComponents;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.priratec.TestSupport;
import com.priratec.adapters.NameAdapter;
import com.priratec.ksa.saudiarabiaprayertimings.R;
import com.priratec.maps.MosqueRecyclerList;
import com.priratec.util.DateFormatter;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PrayerTimesTest {

    private MainActivity activity;

    private void create(String city, String cache) {
        // commit() writes synchronously, so the values are in place before MainActivity starts;
        // per SharedPreferences, putString with a null cache removes the "Prayer" key.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("selected_city", city).putString("pref_time_units", "24").putString("Prayer", cache).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int introHints() {
        // The intro hint can be added after a delay, so a second of looper time passes first; then
        // views whose text matches the intro_home string are collected from the whole window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ArrayList<View> hints = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(hints, activity.getString(R.string.intro_home), View.FIND_VIEWS_WITH_TEXT);
        return hints.size();
    }

    private static int dotSize(Activity activity, int id) {
        // Layout width is in pixels, so callers compare it with dp times density truncated to int,
        // e.g. 25dp at density 1.0 gives 25.
        return activity.findViewById(id).getLayoutParams().width;
    }

    @Test
    public void firstStartWalksThroughSetupAndStoresTheChoices() throws Exception {
        TestSupport.servers();
        // With no selected_city stored, MainActivity hands off to HomeActivity and finishes
        // itself.
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent toSetup = shadowOf(launcher).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), toSetup.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, toSetup).setup().get();
        ViewPager pager = home.findViewById(R.id.viewPager);
        float density = home.getResources().getDisplayMetrics().density;
        // The active page dot is 25dp and inactive dots 15dp; on the first page indicator3 is
        // inactive.
        int large = (int) (25 * density);
        assertEquals(large, dotSize(home, R.id.indicator1));
        assertEquals((int) (15 * density), dotSize(home, R.id.indicator3));

        pager.setCurrentItem(2);
        // Idling runs the page-change handling that resizes the dots.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(large, dotSize(home, R.id.indicator3));
        home.findViewById(R.id.city_dammam).performClick();
        // The stored pref_recurring_alarm is later asserted false, so this click leaves the repeat
        // alarm off.
        home.findViewById(R.id.chkrepeatalarm).performClick();
        home.findViewById(R.id.radioImperial).performClick();
        home.findViewById(R.id.radioTwentyFour).performClick();
        home.findViewById(R.id.radioWalking).performClick();

        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Back on the last page returns to the previous page instead of closing setup, and that
        // page's dot becomes large again.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(large, dotSize(home, R.id.indicator3));

        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.start).performClick();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
        assertEquals("Dammam", prefs.getString("selected_city", null));
        assertEquals("Imperial", prefs.getString("pref_units", null));
        assertEquals("24", prefs.getString("pref_time_units", null));
        assertEquals("walking", prefs.getString("pref_travelmode", null));
        // The default passed here is true, so reading false proves a false value was actually
        // stored.
        assertFalse(prefs.getBoolean("pref_recurring_alarm", true));
        assertTrue(home.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Once a city is stored, MainActivity stays open and starts no other activity.
        Activity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void homeShowsTimesCountdownWeatherErrorsIntroHintOnceAPanelBackClosesAndANewCityFromTheCache() throws Exception {
        TestSupport.servers();
        // No cache is stored, so the screen must fetch times and weather; the wait covers the fajr
        // time, temperature text and weather icon.
        create("Al Majma'ah", null);
        assertTrue(TestSupport.waitUntil(() -> !text(R.id.fajr_time).isEmpty() && !text(R.id.temperature_textview).isEmpty()
                && ((ImageView) activity.findViewById(R.id.weahter_icon)).getDrawable() != null));
        assertEquals(1, introHints());
        assertEquals("Al Majma'ah", text(R.id.city_texview));
        assertEquals(DateFormatter.format(Calendar.getInstance()), text(R.id.date_texview));
        assertTrue(text(R.id.next_prayer).matches("Fajr|Shurooq|Zuhr|Asr|Maghrib|Isha"));
        // Countdown format is a minus sign and HH:MM:SS, e.g. "- 03:10:00".
        assertTrue(text(R.id.time_remaining).matches("- \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(text(R.id.temperature_textview).matches("-?\\d+°C"));

        // First pass checks 24-hour text. The preference is then switched to "12" and a second of
        // looper time passes, so the second pass expects "h:mm a" text.
        for (String pattern : new String[]{"HH:mm", "h:mm a"}) {
            assertTimes(25.90, 45.35, pattern);
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("pref_time_units", "12").commit();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // The schedule cached while Al Majma'ah was shown is reused later for Riyadh with the
        // servers down.
        String cached = PreferenceManager.getDefaultSharedPreferences(activity).getString("Prayer", null);

        // The static cityQuery feeds the next fetch. An unknown name must produce an "Error"
        // dialog whose message quotes the name.
        MainActivity.cityQuery = "Atlantis";
        ((PrayerTimesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)).fetchPrayerTimes();
        assertTrue(TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(dialog).getTitle().toString());
        assertTrue(((TextView) shadowOf(dialog).getView()).getText().toString().contains("\"Atlantis\""));

        long now = SystemClock.uptimeMillis();
        View background = activity.findViewById(R.id.bg_img);
        // A single ACTION_DOWN on the background is enough to expand the sliding panel.
        background.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        settle(panel, PanelState.EXPANDED);
        // The background is fully opaque while the panel is expanded and transparent once it is
        // collapsed.
        assertEquals(1f, background.getAlpha(), 0.01f);
        // The first back press only collapses the panel; only the second one finishes the
        // activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        settle(panel, PanelState.COLLAPSED);
        assertEquals(0f, background.getAlpha(), 0.01f);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        TestSupport.serversDown();
        create("Riyadh", cached);
        // Within one test the intro hint is not shown to a later MainActivity after it has
        // appeared once.
        assertEquals(0, introHints());
        // With the servers down, Riyadh's times and the "Last updated" label come from the cached
        // schedule.
        assertTimes(24.71, 46.68, "HH:mm");
        assertTrue(text(R.id.lastUpdated_texview).startsWith("Last updated "));

        // The Arabic city name must select the same riyadh background drawable.
        create("الرياض", null);
        assertEquals(R.drawable.riyadh, shadowOf(((ImageView) activity.findViewById(R.id.bg_img)).getDrawable()).getCreatedFromResId());
    }

    private void assertTimes(double latitude, double longitude, String pattern) {
        PrayerTimes t = new PrayerTimes(new Coordinates(latitude, longitude), DateComponents.from(new Date()), CalculationMethod.UMM_AL_QURA.getParameters());
        Date[] times = {t.fajr, t.sunrise, t.dhuhr, t.asr, t.maghrib, t.isha};
        int[] views = {R.id.fajr_time, R.id.shurooq_time, R.id.zuhr_time, R.id.asr_time, R.id.maghrib_time, R.id.isha_time};
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Formatting in Asia/Riyadh keeps the expected strings independent of the JVM's default
        // zone.
        format.setTimeZone(TimeZone.getTimeZone("Asia/Riyadh"));
        // The times and views arrays pair by index: sunrise maps to shurooq_time and dhuhr to
        // zuhr_time.
        for (int i = 0; i < 6; i++) {
            assertEquals(format.format(times[i]), text(views[i]));
        }
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(RecyclerView list, View item) {
        // getX and getY are relative to the RecyclerView, so this taps the row's centre in list
        // coordinates. A down then an up 50 ms later goes through the list's touch handling rather
        // than performClick.
        float x = item.getX() + item.getWidth() / 2f;
        float y = item.getY() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void namesAreNumberedPlayAndFilterAndTheDrawerOpensEachScreen() throws Exception {
        AllahNamesActivity namesActivity = Robolectric.buildActivity(AllahNamesActivity.class).setup().get();
        RecyclerView list = namesActivity.findViewById(R.id.recycler);
        assertEquals(99, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("1", text(first, R.id.number));
        assertEquals("الرحمن", text(first, R.id.name));
        assertEquals("Ar-Rahman", text(first, R.id.transliteration));
        assertEquals("The Most Gracious", text(first, R.id.meaning));

        // The fd transform turns the asset descriptor into "asset@<offset>", matching the data
        // source registered for names/5.ogg with a 200 ms duration and no preparation delay.
        long fifth = namesActivity.getAssets().openFd("names/5.ogg").getStartOffset();
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("asset@" + fifth), new ShadowMediaPlayer.MediaInfo(200, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Row 4 is the fifth name, which plays names/5.ogg; exactly one player must be created and
        // started.
        row(list, 4).performClick();
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // After 200 ms the clip has finished. END is the state after release(), so the player is
        // freed once playback completes.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

        NameAdapter adapter = (NameAdapter) list.getAdapter();
        // Filtering runs asynchronously. "RAH" must leave two names, with Ar-Rahim second, and an
        // empty query restores all 99.
        adapter.getFilter().filter("RAH");
        assertTrue(TestSupport.waitUntil(() -> adapter.getItemCount() == 2));
        assertEquals("Ar-Rahim", text(row(list, 1), R.id.transliteration));
        adapter.getFilter().filter("");
        assertTrue(TestSupport.waitUntil(() -> adapter.getItemCount() == 99));

        DrawerLayout drawer = namesActivity.findViewById(R.id.DrawerLayout);
        RecyclerView menu = namesActivity.findViewById(R.id.RecyclerView);
        // Drawer position 0 is the header, showing the app name, the website and
        // MainActivity.drawerHeaderImage; tapping it starts nothing.
        View header = row(menu, 0);
        assertEquals(namesActivity.getString(R.string.app_name), text(header, R.id.name));
        assertEquals(namesActivity.getString(R.string.website), text(header, R.id.website));
        assertEquals(MainActivity.drawerHeaderImage, shadowOf(((ImageView) header.findViewById(R.id.logo)).getDrawable()).getCreatedFromResId());
        tap(menu, header);
        assertNull(shadowOf(namesActivity).getNextStartedActivity());

        // Drawer rows 1 to 7 map in order to these screens and titles; each tap starts the screen
        // and logs an analytics hit labelled with the title.
        Class<?>[] screens = {MainActivity.class, CompassActivity.class, MosqueRecyclerList.class,
                HijriConverterActivity.class, AllahNamesActivity.class, SettingsActivity.class, CrossPromote_Activity.class};
        String[] titles = {"Prayer Times", "Qibla", "Mosques Nearby", "Hijri Converter", "Names", "Settings", "More Apps"};
        for (int i = 0; i < screens.length; i++) {
            // The drawer is opened without animation for each row because the previous tap closed
            // it.
            drawer.openDrawer(GravityCompat.START, false);
            TestSupport.waitUntil(() -> drawer.isDrawerOpen(GravityCompat.START));
            View item = row(menu, i + 1);
            assertEquals(titles[i], text(item, R.id.rowText));
            tap(menu, item);
            assertEquals(screens[i].getName(), shadowOf(namesActivity).getNextStartedActivity().getComponent().getClassName());
            List<Map<String, String>> hits = GoogleAnalytics.getInstance(namesActivity).getHits();
            assertEquals(titles[i], hits.get(hits.size() - 1).get("label"));
            // The close is animated, so up to 60 frames of 16 ms (about one second) are stepped,
            // calling computeScroll each frame, until the drawer reports closed.
            for (int frame = 0; frame < 60 && drawer.isDrawerOpen(GravityCompat.START); frame++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                drawer.computeScroll();
            }
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }
    }

    private static void settle(SlidingUpPanelLayout panel, PanelState state) {
        // Up to 200 frames of 16 ms (3.2 seconds) are stepped. The loop stops early once the panel
        // reaches the requested state, and the assertion fails if it never does.
        for (int i = 0; i < 200 && panel.getPanelState() != state; i++) {
            panel.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertEquals(state, panel.getPanelState());
    }
}
