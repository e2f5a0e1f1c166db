/*
 * Tests for PrayerTimeHelper and PrayerTime against a one-city schedule parsed from JSON. next()
 * fixes the clock on 1 May 2024 and reports the next prayer together with its remaining time.
 */
package com.priratec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.priratec.modelclasses.CityPrayers;
import com.priratec.modelclasses.PrayerSchedule;
import com.priratec.modelclasses.PrayerTime;
import com.priratec.modelclasses.Timings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PrayerTimeHelperTest {

    private static String next(CityPrayers day, int hour, int minute, int second) {
        Calendar now = Calendar.getInstance();
        now.set(2024, Calendar.MAY, 1, hour, minute, second);
        PrayerTime next = PrayerTimeHelper.getNextPrayer(day, now);
        return next.getName() + " " + PrayerTimeHelper.getTimeRemaining(next, now).toRemainingString();
    }

    @Test
    public void nextPrayerAndTimeLeftWrapPastIshaToTomorrowsFajr() {
        PrayerSchedule schedule = PrayerSchedule.fromString("{\"success\":true,\"cities\":[{\"city\":\"Riyadh\",\"timings\":"
                + "{\"fajr\":\"04:10\",\"shurooq\":\"05:30\",\"zuhr\":\"11:50\",\"asr\":\"15:10\",\"maghrib\":\"18:15\",\"isha\":\"19:45\"}}]}");
        // City lookup ignores case ("riyadh" finds "Riyadh"), and an absent city gives null.
        assertNull(PrayerTimeHelper.findCityPrayers(schedule, "Jeddah"));
        CityPrayers day = PrayerTimeHelper.findCityPrayers(schedule, "riyadh");
        Timings t = day.timings;
        // Each text timing is parsed into its PrayerTime field before next() is asked.
        t.setFajr(PrayerTime.parse(t.getFajrText()));
        t.setShurooq(PrayerTime.parse(t.getShurooqText()));
        t.setZuhr(PrayerTime.parse(t.getZuhrText()));
        t.setAsr(PrayerTime.parse(t.getAsrText()));
        t.setMaghrib(PrayerTime.parse(t.getMaghribText()));
        t.setIsha(PrayerTime.parse(t.getIshaText()));
        // 12:00 is after Zuhr (11:50), so Asr at 15:10 is 3:10:00 away.
        assertEquals("Asr 03:10:00", next(day, 12, 0, 0));
        // At exactly 04:10 Fajr already counts as passed, so Shurooq at 05:30 is next, 1:20:00
        // away.
        assertEquals("Shurooq 01:20:00", next(day, 4, 10, 0));
        // After Isha the next prayer wraps to tomorrow's Fajr: 29:45 remain until midnight, plus
        // 4:10:00, gives 04:39:45.
        assertEquals("Fajr 04:39:45", next(day, 23, 30, 15));
    }

    @Test
    public void twelveHourFormAroundMidnightAndNoonAndNoTimeFromADate() {
        // Hour 00 becomes 12 AM and hour 12 becomes 12 PM; text that is not a time gives null.
        assertEquals("12:05 AM", PrayerTime.parse("00:05").to12HourString());
        assertEquals("12:30 PM", PrayerTime.parse("12:30").to12HourString());
        assertNull(PrayerTime.parse("01-05-2024"));
    }
}
