/*
 * Prayer schedule stored as JSON: a success flag, a message, per-city timings and the last update
 * time. fromString and toString share one Gson with a fixed date pattern, so toString's output
 * reads back with the same lastUpdated.
 */
package com.priratec.modelclasses;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;
import java.util.List;

public final class PrayerSchedule {

    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

    private boolean success;
    private String message;
    private List<CityPrayers> cities;
    private Date lastUpdated;
    /**
     * Transient, so this display text is neither written by toString nor read by fromString.
     */
    private transient String lastUpdatedText;

    public static PrayerSchedule fromString(String json) {
        // Null input gives null; malformed JSON still makes Gson throw.
        return json == null ? null : GSON.fromJson(json, PrayerSchedule.class);
    }

    @Override
    public String toString() {
        return GSON.toJson(this);
    }

    public boolean isSuccessful() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public List<CityPrayers> getCityPrayers() {
        return cities;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public String getLastUpdatedText() {
        return lastUpdatedText;
    }

    public void setLastUpdatedText(String lastUpdatedText) {
        this.lastUpdatedText = lastUpdatedText;
    }
}
