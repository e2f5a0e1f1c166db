/*
 * Converts a Hijri year, zero-based month and day into a Gregorian date string, using
 * HijriDateUtils.toDate for the calendar conversion.
 */
package com.priratec.hijri;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Locale;

public final class GregorianDateUtils {

    private GregorianDateUtils() {
    }

    public static String format(int year, int month, int day) {
        // Adding one turns the zero-based month into the one-based month toDate expects.
        LocalDate date = LocalDate.from(HijriDateUtils.toDate(day, month + 1, year));
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        return new SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault()).format(calendar.getTime());
    }
}
