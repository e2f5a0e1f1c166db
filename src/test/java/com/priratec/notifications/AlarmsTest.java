/*
 * Tests prayer alarms under Robolectric. PrayerService schedules one AlarmManager alarm per
 * enabled prayer, each aimed at NotifyService. A delivered alarm runs NotifyService, which posts a
 * notification with a share action, plays or vibrates, and keeps or clears the prayer's toggle.
 * Other cases cover the notification shown when no schedule matches today, and previewing and
 * saving an adhan choice in settings. Schedules are written straight into the "Prayer" preference
 * as JSON, so prayers fall at the current or the next minute.
 */
package com.priratec.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.priratec.TestSupport;
import com.priratec.ksa.saudiarabiaprayertimings.R;
import com.priratec.modelclasses.PrayerSchedule;
import com.priratec.salah.prayertimes.MainActivity;
import com.priratec.salah.prayertimes.SettingsActivity;
import com.priratec.services.PrayerService;
import com.priratec.util.PrayerTimeHelper;
import com.priratec.views.AdhanListPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final ShadowAlarmManager alarmManager = shadowOf(app.getSystemService(AlarmManager.class));
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private String now;
    private String later;

    @Before
    public void setUp() {
        // Every media source reports a 60000 ms duration and no preparation delay, so players can
        // be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Asset descriptors become keys built from their offsets, so a player's data source can be
        // compared by value with adhan(n).
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
    }

    private DataSource adhan(int n) throws Exception {
        try (AssetFileDescriptor afd = app.getAssets().openFd("adhan/adhan" + n + ".ogg")) {
            return DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        }
    }

    private void cache(boolean today) throws Exception {
        // For today's schedule, waits until the clock is at or before second 45, so the minute
        // taken as "now" is still current when alarms are delivered.
        while (today && Calendar.getInstance().get(Calendar.SECOND) > 45) {
            Thread.sleep(500);
        }
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
        now = hhmm.format(new Date());
        later = hhmm.format(new Date(System.currentTimeMillis() + 60000));
        String date = today ? new SimpleDateFormat("dd-MM-yyyy").format(new Date()) : "01-05-2024";
        // Fajr is set to the next minute, and Zuhr and Isha to the current one; the other times
        // are fixed.
        prefs.edit().putString("selected_city", "Riyadh").putString("Prayer", "{\"success\":true,\"cities\":[{\"city\":\"Riyadh\",\"timings\":{"
                + "\"fajr\":\"" + later + "\",\"shurooq\":\"05:20\",\"zuhr\":\"" + now + "\",\"asr\":\"15:10\",\"maghrib\":\"18:15\","
                + "\"isha\":\"" + now + "\",\"date\":\"" + date + "\"}}]}").commit();
    }

    private static void runPrayerService(Intent intent) {
        Robolectric.buildService(PrayerService.class, intent).create().startCommand(0, 1);
    }

    private void runStartedPrayerService() {
        Intent last = null;
        // Drains the started-service queue and keeps only the last intent, which must target
        // PrayerService.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; last = i) {
        }
        assertEquals(PrayerService.class.getName(), last.getComponent().getClassName());
        runPrayerService(last);
    }

    private Map<String, ScheduledAlarm> alarms() {
        Map<String, ScheduledAlarm> byPrayer = new HashMap<>();
        for (ScheduledAlarm alarm : alarmManager.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(NotifyService.class.getName(), intent.getComponent().getClassName());
            // Alarms are keyed by their prayer-name extra, so a later alarm with the same extra
            // replaces an earlier one in the map.
            byPrayer.put(intent.getStringExtra("pref_prayer_extra"), alarm);
        }
        return byPrayer;
    }

    private void deliver(String prayer) {
        alarmManager.fireAlarm(alarms().get(prayer));
        // Firing an alarm only starts NotifyService, so the service is then created and started by
        // hand from the queued intent.
        Robolectric.buildService(NotifyService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    @Test
    public void togglesLeaveAlarmsForTheEnabledPrayersAtTheirCachedTimes() throws Exception {
        TestSupport.servers();
        // Zuhr is turned off beforehand, so it is the only prayer missing from the first set of
        // alarms.
        prefs.edit().putString("selected_city", "Jeddah").putBoolean("zuhr", false).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestSupport.waitUntil(() -> prefs.getString("Prayer", null) != null));
        runStartedPrayerService();
        assertEquals(Set.of("fajr", "asr", "maghrib", "isha"), alarms().keySet());

        // Each button flips its prayer's toggle, turning Fajr off and Zuhr back on.
        activity.findViewById(R.id.fajr_alarm_btn).performClick();
        activity.findViewById(R.id.zuhr_alarm_btn).performClick();
        runStartedPrayerService();
        Map<String, ScheduledAlarm> alarms = alarms();
        assertEquals(Set.of("zuhr", "asr", "maghrib", "isha"), alarms.keySet());
        String isha = PrayerTimeHelper.findCityPrayers(PrayerSchedule.fromString(prefs.getString("Prayer", null)), "Jeddah").timings.getIshaText();
        long at = LocalDate.now().atTime(LocalTime.parse(isha)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // Isha's alarm must be at today's cached Isha time, or 86400000 ms later if that time has
        // already passed.
        assertEquals(at > System.currentTimeMillis() ? at : at + 86400000, alarms.get("isha").triggerAtTime);
    }

    @Test
    public void alarmAtItsMinuteNotifiesAndPlaysTheAdhanUntilOpenedOtherMinutesPostNothing() throws Exception {
        cache(true);
        runPrayerService(new Intent());
        deliver("zuhr");
        // Notification id 1 holds the prayer notification; the check message uses id 11.
        Notification n = shadowOf(notifications).getNotification(1);
        assertEquals("Zuhr prayer time in Riyadh", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("It is time for Zuhr (" + now + "). Tap to open the app.", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Share", n.actions[0].title);
        Intent chooser = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        // The share action wraps the text in a chooser. It must hold the city heading followed by
        // one "name: time" line per prayer from the cached schedule.
        assertEquals("Prayer times for Riyadh\nFajr: " + later + "\nShurooq: 05:20\nZuhr: " + now + "\nAsr: 15:10\nMaghrib: 18:15\nIsha: " + now,
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // With default preferences, Zuhr stays enabled after its alarm and the first adhan asset
        // plays.
        assertTrue(prefs.getBoolean("zuhr", false));
        assertEquals(State.STARTED, shadowOf(NotifyService.mediaPlayer).getState());
        assertEquals(adhan(1), shadowOf(NotifyService.mediaPlayer).getDataSource());

        // With adhan "0" and recurring alarms off, Fajr, which is a minute away, posts nothing,
        // and Isha, at the current minute, vibrates. Both toggles are cleared.
        prefs.edit().putString("pref_adhan", "0").putBoolean("pref_recurring_alarm", false).commit();
        notifications.cancelAll();
        deliver("fajr");
        assertEquals(0, shadowOf(notifications).size());
        assertFalse(prefs.getBoolean("fajr", true));
        deliver("isha");
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        assertFalse(prefs.getBoolean("isha", true));

        TestSupport.serversDown();
        // Opening the app from the notification's content intent must stop the adhan; the servers
        // are pointed down first.
        Robolectric.buildActivity(MainActivity.class, shadowOf(n.contentIntent).getSavedIntent()).create().start().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(State.STOPPED, shadowOf(NotifyService.mediaPlayer).getState());
    }

    @Test
    public void noScheduleForTodayShowsTheCheckNotification() throws Exception {
        // The first pass runs with nothing cached, and the second after cache(false) stores a
        // schedule for another day. Both must post the check notification and schedule no alarms.
        for (int i = 0; i < 2; i++, cache(false)) {
            notifications.cancelAll();
            runPrayerService(new Intent());
            assertEquals("Check updated prayer times now.", shadowOf(notifications).getNotification(11).extras.getString(Notification.EXTRA_TEXT));
            assertTrue(alarmManager.getScheduledAlarms().isEmpty());
        }
    }

    @Test
    public void settingsChoosingAnAdhanPreviewsItAndStoresItsValue() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content)).getPreferenceScreen().onItemClick(null, null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Picking another item must release the first preview player and start a new one. Item 4
        // plays the adhan2 asset, and OK stores "4" and releases that player.
        shadowOf(dialog).clickOnItem(3);
        MediaPlayer first = AdhanListPreference.player;
        shadowOf(dialog).clickOnItem(4);
        assertEquals(State.END, shadowOf(first).getState());
        MediaPlayer second = AdhanListPreference.player;
        assertEquals(State.STARTED, shadowOf(second).getState());
        assertEquals(adhan(2), shadowOf(second).getDataSource());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4", prefs.getString("pref_adhan", null));
        assertEquals(State.END, shadowOf(second).getState());
    }
}
