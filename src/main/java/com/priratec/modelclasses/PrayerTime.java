/*
 * Immutable hour, minute and second, with an optional string-resource id for the name. parse reads
 * hour:minute text and returns null on anything else. named makes a copy carrying a name. The
 * formatters give 24-hour, 12-hour and hours:minutes:seconds forms.
 */
package com.priratec.modelclasses;

import com.priratec.util.AppState;

import java.util.Locale;

public final class PrayerTime {

    private final int hour;
    private final int minute;
    private final int second;
    private final int nameRes;

    public PrayerTime(int hour, int minute, int second) {
        this(hour, minute, second, 0);
    }

    private PrayerTime(int hour, int minute, int second, int nameRes) {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.nameRes = nameRes;
    }

    public static PrayerTime parse(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.trim().split(":");
        // Exactly one colon is required, so "05:30:00" and "5:" both give null.
        if (parts.length != 2) {
            return null;
        }
        try {
            int hour = Integer.parseInt(parts[0]);
            int minute = Integer.parseInt(parts[1]);
            // "24:00" and "7:60" give null here; the public constructor does no such check.
            if (hour < 0 || hour > 23 || minute < 0 || minute > 59) {
                return null;
            }
            return new PrayerTime(hour, minute, 0);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    PrayerTime named(int nameRes) {
        return new PrayerTime(hour, minute, second, nameRes);
    }

    public String getName() {
        // Zero means no name; any other id is looked up through the application context, which
        // must already be set.
        return nameRes == 0 ? null : AppState.appContext.getString(nameRes);
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    @Override
    public String toString() {
        // Locale.US keeps ASCII digits whatever the device locale; parsed "5:07" prints as
        // "05:07".
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    public String to12HourString() {
        // Hour 0 shows as 12 AM, hour 12 as 12 PM and hour 13 as 1 PM.
        int h = hour % 12 == 0 ? 12 : hour % 12;
        return String.format(Locale.US, "%d:%02d %s", h, minute, hour < 12 ? "AM" : "PM");
    }

    public String toRemainingString() {
        return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
    }
}
