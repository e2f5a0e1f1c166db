/*
 * Reschedules prayer alarms each time it is started, then stops itself. The schedule JSON cached
 * under "Prayer" is used only if the selected city's timings are dated today; otherwise
 * NotificationHelper shows a notification. For each prayer it sets an exact wake-up alarm that
 * starts NotifyService with the prayer's key, time and name. The alarm is cancelled instead when
 * the prayer is disabled or its time fails to parse.
 */
package com.priratec.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.priratec.ksa.saudiarabiaprayertimings.R;
import com.priratec.modelclasses.CityPrayers;
import com.priratec.modelclasses.PrayerSchedule;
import com.priratec.modelclasses.PrayerTime;
import com.priratec.modelclasses.Timings;
import com.priratec.notifications.NotificationHelper;
import com.priratec.notifications.NotifyService;
import com.priratec.util.PrayerTimeHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class PrayerService extends Service {

    /**
     * Parallel to the texts array below: index i is the same prayer in all three and is also the
     * PendingIntent request code, so each prayer has its own alarm slot.
     */
    private static final String[] PRAYERS = {"fajr", "shurooq", "zuhr", "asr", "maghrib", "isha"};
    private static final int[] NAMES = {R.string.fajr, R.string.shurooq, R.string.zuhr, R.string.asr, R.string.maghrib, R.string.isha};

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Timings timings = todaysTimings(prefs);
        if (timings == null) {
            new NotificationHelper(this).show();
        } else {
            String[] texts = {timings.getFajrText(), timings.getShurooqText(), timings.getZuhrText(),
                    timings.getAsrText(), timings.getMaghribText(), timings.getIshaText()};
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            for (int i = 0; i < PRAYERS.length; i++) {
                // Every prayer is on by default except shurooq.
                boolean enabled = prefs.getBoolean(PRAYERS[i], !PRAYERS[i].equals("shurooq"));
                PrayerTime time = PrayerTime.parse(texts[i]);
                Intent notify = new Intent(this, NotifyService.class);
                if (enabled && time != null) {
                    notify.putExtra("com.priratec.notifications.INTENT_NOTIFY", true);
                    notify.putExtra(getString(R.string.pref_prayer_extra), PRAYERS[i]);
                    notify.putExtra(getString(R.string.prayer_time_extra), time.toString());
                    notify.putExtra(getString(R.string.prayer_name_extra), getString(NAMES[i]));
                    // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent in
                    // this slot, so the alarm carries the current time.
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextOccurrence(time),
                            PendingIntent.getService(this, i, notify, PendingIntent.FLAG_UPDATE_CURRENT));
                } else {
                    // Cancellation matches on request code and intent but ignores extras, so it
                    // removes an alarm set earlier for the same index.
                    alarmManager.cancel(PendingIntent.getService(this, i, notify, 0));
                }
            }
        }
        stopSelf();
        // The service is not restarted automatically if the process is killed; the next start
        // reschedules.
        return START_NOT_STICKY;
    }

    private Timings todaysTimings(SharedPreferences prefs) {
        // No stored JSON gives null; malformed JSON makes Gson throw out of this method.
        PrayerSchedule schedule = PrayerSchedule.fromString(prefs.getString("Prayer", null));
        if (schedule == null || !schedule.isSuccessful()) {
            return null;
        }
        CityPrayers cityPrayers = PrayerTimeHelper.findCityPrayers(schedule,
                prefs.getString("selected_city", getString(R.string.default_city)));
        if (cityPrayers == null || cityPrayers.timings == null) {
            return null;
        }
        // Timings dated any other day, such as yesterday's cache, give null, so no stale alarms
        // are set.
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(Calendar.getInstance().getTime());
        return today.equals(cityPrayers.timings.getDateText()) ? cityPrayers.timings : null;
    }

    private static long nextOccurrence(PrayerTime time) {
        Calendar now = Calendar.getInstance();
        Calendar at = (Calendar) now.clone();
        at.set(Calendar.HOUR_OF_DAY, time.getHour());
        at.set(Calendar.MINUTE, time.getMinute());
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // At 14:00, an asr time of 15:30 fires today, while fajr at 04:30 moves to tomorrow; a
        // time equal to now also moves to tomorrow.
        if (!at.after(now)) {
            at.add(Calendar.DAY_OF_MONTH, 1);
        }
        return at.getTimeInMillis();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
