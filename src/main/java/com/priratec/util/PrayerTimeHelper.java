/*
 * Works on a parsed prayer schedule: it finds one city's timings, picks the next prayer after the
 * current time of day and the time left until it, and builds share text for the stored city. All
 * comparisons use seconds since midnight. The Calendar overloads accept a fixed clock, and the
 * public ones pass the current time.
 */
package com.priratec.util;

import com.priratec.ksa.saudiarabiaprayertimings.R;
import com.priratec.modelclasses.CityPrayers;
import com.priratec.modelclasses.PrayerSchedule;
import com.priratec.modelclasses.PrayerTime;
import com.priratec.modelclasses.Timings;

import java.util.Calendar;

public final class PrayerTimeHelper {

    private static final int DAY_SECONDS = 24 * 60 * 60;

    private PrayerTimeHelper() {
    }

    /**
     * Returns null for a null schedule, a null city list or no case-insensitive match. When a city
     * name repeats, the first entry wins.
     */
    public static CityPrayers findCityPrayers(PrayerSchedule schedule, String city) {
        if (schedule == null || schedule.getCityPrayers() == null) {
            return null;
        }
        for (CityPrayers cityPrayers : schedule.getCityPrayers()) {
            if (cityPrayers.getCity() != null && cityPrayers.getCity().equalsIgnoreCase(city)) {
                return cityPrayers;
            }
        }
        return null;
    }

    public static PrayerTime getNextPrayer(CityPrayers cityPrayers) {
        return getNextPrayer(cityPrayers, Calendar.getInstance());
    }

    static PrayerTime getNextPrayer(CityPrayers cityPrayers, Calendar now) {
        Timings t = cityPrayers.timings;
        int nowSeconds = secondsOfDay(now);
        // Checks prayers in day order and returns the first one strictly later than now. At
        // 12:30:00, with Zuhr at 12:15 and Asr at 15:10, the result is Asr. A prayer whose minute
        // is the current one, such as 12:30 at 12:30:10, counts as passed.
        for (PrayerTime time : new PrayerTime[]{t.getFajr(), t.getShurooq(), t.getZuhr(), t.getAsr(), t.getMaghrib(), t.getIsha()}) {
            if (time.getHour() * 3600 + time.getMinute() * 60 > nowSeconds) {
                return time;
            }
        }
        // Once every prayer has passed, the Fajr time is returned as the next prayer, meaning the
        // following day's.
        return t.getFajr();
    }

    public static PrayerTime getTimeRemaining(PrayerTime prayer) {
        return getTimeRemaining(prayer, Calendar.getInstance());
    }

    static PrayerTime getTimeRemaining(PrayerTime prayer, Calendar now) {
        // Example: a 05:00 prayer at 23:30:00 gives 18000 - 84600 = -66600, plus 86400 = 19800 s,
        // split into 5 h 30 min 0 s. A difference of exactly zero also wraps to a full day.
        int left = prayer.getHour() * 3600 + prayer.getMinute() * 60 - secondsOfDay(now);
        if (left <= 0) {
            left += DAY_SECONDS;
        }
        return new PrayerTime(left / 3600, left / 60 % 60, left % 60);
    }

    private static int secondsOfDay(Calendar c) {
        return c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
    }

    /**
     * Uses the stored selected city and cached schedule JSON. If no matching city is found, the
     * text holds only the heading and the city name.
     */
    public static String buildShareText() {
        String city = PrefsHelper.getString("selected_city", AppState.appContext.getString(R.string.default_city));
        CityPrayers cityPrayers = findCityPrayers(PrayerSchedule.fromString(PrefsHelper.getString("Prayer", null)), city);
        StringBuilder text = new StringBuilder(AppState.appContext.getString(R.string.prayer_times_for)).append(city);
        if (cityPrayers != null) {
            Timings t = cityPrayers.timings;
            int[] names = {R.string.fajr, R.string.shurooq, R.string.zuhr, R.string.asr, R.string.maghrib, R.string.isha};
            String[] times = {t.getFajrText(), t.getShurooqText(), t.getZuhrText(), t.getAsrText(), t.getMaghribText(), t.getIshaText()};
            for (int i = 0; i < names.length; i++) {
                text.append('\n').append(AppState.appContext.getString(names[i])).append(": ").append(times[i]);
            }
        }
        return text.toString();
    }
}
