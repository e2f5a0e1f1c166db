package com.priratec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.preference.PreferenceManager;

import com.priratec.ksa.saudiarabiaprayertimings.R;
import com.priratec.modelclasses.CityPrayers;
import com.priratec.modelclasses.PrayerSchedule;
import com.priratec.modelclasses.PrayerTime;
import com.priratec.modelclasses.Timings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PrayerTimeHelperTest {

    private static final String RIYADH = "{\"success\":true,\"message\":\"\",\"cities\":[{\"city\":\"Riyadh\",\"timings\":"
            + "{\"fajr\":\"04:10\",\"shurooq\":\"05:30\",\"zuhr\":\"11:50\",\"asr\":\"15:10\",\"maghrib\":\"18:15\",\"isha\":\"19:45\",\"date\":\"01-05-2024\"}}]}";

    private static Calendar at(int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MAY, 1, hour, minute, second);
        return c;
    }

    private static String next(CityPrayers day, Calendar now) {
        PrayerTime next = PrayerTimeHelper.getNextPrayer(day, now);
        return next.getName() + " " + PrayerTimeHelper.getTimeRemaining(next, now).toRemainingString();
    }

    @Test
    public void nextPrayerAndTimeLeftWrapPastIshaToTomorrowsFajr() {
        CityPrayers day = PrayerTimeHelper.findCityPrayers(PrayerSchedule.fromString(RIYADH), "riyadh");
        Timings t = day.timings;
        t.setFajr(PrayerTime.parse(t.getFajrText()));
        t.setShurooq(PrayerTime.parse(t.getShurooqText()));
        t.setZuhr(PrayerTime.parse(t.getZuhrText()));
        t.setAsr(PrayerTime.parse(t.getAsrText()));
        t.setMaghrib(PrayerTime.parse(t.getMaghribText()));
        t.setIsha(PrayerTime.parse(t.getIshaText()));
        assertEquals("Asr 03:10:00", next(day, at(12, 0, 0)));
        assertEquals("Shurooq 01:20:00", next(day, at(4, 10, 0)));
        assertEquals("Fajr 04:39:45", next(day, at(23, 30, 15)));
        assertEquals("Fajr 00:10:00", next(day, at(4, 0, 0)));
    }

    @Test
    public void timesReadAsHoursAndMinutesAndShowIn12Or24Hours() {
        assertEquals("12:05 AM", PrayerTime.parse("00:05").to12HourString());
        assertEquals("12:30 PM", PrayerTime.parse("12:30").to12HourString());
        assertEquals("3:07 PM", PrayerTime.parse("15:07").to12HourString());
        assertEquals("05:03", PrayerTime.parse("5:03").toString());
        assertNull(PrayerTime.parse("01-05-2024"));
        assertNull(PrayerTime.parse("25:00"));
        assertNull(PrayerTime.parse(null));
    }

    @Test
    public void aScheduleCachedInPrefsComesBackWhole() {
        assertNull(PrayerSchedule.fromString(null));
        PrayerSchedule schedule = PrayerSchedule.fromString(RIYADH);
        Date updated = new Date(1714546800123L);
        schedule.setLastUpdated(updated);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("selected_city", "Riyadh").putString("Prayer", schedule.toString()).commit();

        PrayerSchedule cached = PrayerSchedule.fromString(PrefsHelper.getString("Prayer", null));
        assertEquals(updated, cached.getLastUpdated());
        assertEquals("19:45", PrayerTimeHelper.findCityPrayers(cached, "Riyadh").timings.getIshaText());
        assertNull(PrayerTimeHelper.findCityPrayers(cached, "Jeddah"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.prayer_times_for) + "Riyadh\nFajr: 04:10\nShurooq: 05:30\nZuhr: 11:50\nAsr: 15:10\nMaghrib: 18:15\nIsha: 19:45",
                PrayerTimeHelper.buildShareText());
    }
}
