/*
 * Turns a Gregorian Calendar, or a Hijri day, month and year, into a HijrahDate and renders it in
 * the default locale as day, full month name and year.
 */
package com.priratec.hijri;

import java.time.LocalDate;
import java.time.chrono.HijrahDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Locale;

public final class HijriDateUtils {

    private HijriDateUtils() {
    }

    public static String format(Calendar calendar) {
        // Calendar.MONTH is zero-based, hence the plus one.
        return format(HijrahDate.from(LocalDate.of(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))));
    }

    public static String format(int day, int month, int year) {
        return format(toDate(day, month, year));
    }

    static HijrahDate toDate(int day, int month, int year) {
        // Starting at day one and adding days lets a day past the month's end roll into the next
        // month instead of failing: day 31 of a 30-day month gives day 1 of the next, and day 0
        // gives the previous month's last day.
        return HijrahDate.of(year, month, 1).plus(day - 1, ChronoUnit.DAYS);
    }

    private static String format(HijrahDate date) {
        return DateTimeFormatter.ofPattern("d MMMM y", Locale.getDefault()).format(date);
    }
}
