/*
 * Formats a Calendar as weekday, day, month name and year in the default locale, using the
 * calendar's own time zone rather than the device's.
 */
package com.priratec.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class DateFormatter {

    private DateFormatter() {
    }

    public static String format(Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat("EEEE, d MMMM yyyy", Locale.getDefault());
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }
}
