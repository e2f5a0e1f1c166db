package com.priratec.hijri;

import java.time.LocalDate;
import java.time.chrono.HijrahDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Locale;

/**
 * Hijri (Umm al-Qura) date texts such as "1 Ramadan 1446", converted by java.time's HijrahDate.
 */
public final class HijriDateUtils {

    private HijriDateUtils() {
    }

    /** The Hijri date of the calendar's Gregorian day. */
    public static String format(Calendar calendar) {
        return format(HijrahDate.from(LocalDate.of(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))));
    }

    /** The Hijri date given with its month from 1. */
    public static String format(int day, int month, int year) {
        return format(toDate(day, month, year));
    }

    /**
     * A day past the month's end (30 in a 29-day month) runs on into the next month, so both
     * texts of a pick name the same day.
     */
    static HijrahDate toDate(int day, int month, int year) {
        return HijrahDate.of(year, month, 1).plus(day - 1, ChronoUnit.DAYS);
    }

    private static String format(HijrahDate date) {
        return DateTimeFormatter.ofPattern("d MMMM y", Locale.getDefault()).format(date);
    }
}
