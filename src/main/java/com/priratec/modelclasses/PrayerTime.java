package com.priratec.modelclasses;

import com.priratec.util.AppState;

import java.util.Locale;

/**
 * A time of day (hour, minute, second), optionally named after the prayer it belongs to; also used
 * for the time left until a prayer.
 */
public final class PrayerTime {

    private final int hour;
    private final int minute;
    private final int second;
    /** String resource of the prayer's display name, 0 when unnamed. */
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

    /** Reads "HH:mm"; anything else (null, a date text) gives null. */
    public static PrayerTime parse(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.trim().split(":");
        if (parts.length != 2) {
            return null;
        }
        try {
            int hour = Integer.parseInt(parts[0]);
            int minute = Integer.parseInt(parts[1]);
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
        return nameRes == 0 ? null : AppState.appContext.getString(nameRes);
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    /** 24-hour form, "HH:mm". */
    @Override
    public String toString() {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    /** 12-hour form, "h:mm AM" / "h:mm PM". */
    public String to12HourString() {
        int h = hour % 12 == 0 ? 12 : hour % 12;
        return String.format(Locale.US, "%d:%02d %s", h, minute, hour < 12 ? "AM" : "PM");
    }

    /** A duration, "HH:mm:ss". */
    public String toRemainingString() {
        return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
    }
}
