/*
 * One day's prayer times for a city. It holds the JSON strings for each prayer and the date, plus
 * PrayerTime copies that Gson leaves null after reading. The setters attach each prayer's name
 * resource through named, so getName on the stored copies returns the localized prayer name.
 */
package com.priratec.modelclasses;

import com.priratec.ksa.saudiarabiaprayertimings.R;

public final class Timings {

    private String fajr;
    private String shurooq;
    private String zuhr;
    private String asr;
    private String maghrib;
    private String isha;
    /**
     * PrayerService compares this text with today's date formatted as dd-MM-yyyy.
     */
    private String date;

    /**
     * Transient keeps these derived values out of the JSON that PrayerSchedule.toString writes.
     */
    private transient PrayerTime fajrTime;
    private transient PrayerTime shurooqTime;
    private transient PrayerTime zuhrTime;
    private transient PrayerTime asrTime;
    private transient PrayerTime maghribTime;
    private transient PrayerTime ishaTime;
    private transient PrayerTime dateTime;

    public String getFajrText() {
        return fajr;
    }

    public String getShurooqText() {
        return shurooq;
    }

    public String getZuhrText() {
        return zuhr;
    }

    public String getAsrText() {
        return asr;
    }

    public String getMaghribText() {
        return maghrib;
    }

    public String getIshaText() {
        return isha;
    }

    public String getDateText() {
        return date;
    }

    private static PrayerTime named(PrayerTime time, int nameRes) {
        // A null time stays null, so a prayer whose text failed to parse can be stored without a
        // check.
        return time == null ? null : time.named(nameRes);
    }

    public PrayerTime getFajr() {
        return fajrTime;
    }

    public void setFajr(PrayerTime time) {
        fajrTime = named(time, R.string.fajr);
    }

    public PrayerTime getShurooq() {
        return shurooqTime;
    }

    public void setShurooq(PrayerTime time) {
        shurooqTime = named(time, R.string.shurooq);
    }

    public PrayerTime getZuhr() {
        return zuhrTime;
    }

    public void setZuhr(PrayerTime time) {
        zuhrTime = named(time, R.string.zuhr);
    }

    public PrayerTime getAsr() {
        return asrTime;
    }

    public void setAsr(PrayerTime time) {
        asrTime = named(time, R.string.asr);
    }

    public PrayerTime getMaghrib() {
        return maghribTime;
    }

    public void setMaghrib(PrayerTime time) {
        maghribTime = named(time, R.string.maghrib);
    }

    public PrayerTime getIsha() {
        return ishaTime;
    }

    public void setIsha(PrayerTime time) {
        ishaTime = named(time, R.string.isha);
    }

    public void setDate(PrayerTime time) {
        dateTime = time;
    }
}
