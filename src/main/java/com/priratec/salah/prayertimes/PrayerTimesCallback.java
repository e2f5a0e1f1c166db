/*
 * Receives the asynchronous prayer-schedule reply for a PrayerTimesFragment and stores it in the
 * fragment's static prayerTimesModel. On success it stamps the current time, has the fragment
 * parse and show the schedule, caches its text in preferences and then requests weather. On
 * failure it reloads that cached text instead.
 */
package com.priratec.salah.prayertimes;

import java.util.Date;

import com.priratec.modelclasses.PrayerSchedule;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class PrayerTimesCallback implements Callback<PrayerSchedule>
{
    final PrayerTimesFragment fragment;

    PrayerTimesCallback(PrayerTimesFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void success(PrayerSchedule result, Response response)
    {
        PrayerTimesFragment.prayerTimesModel = result;

        PrayerTimesFragment.prayerTimesModel.setLastUpdated(new Date());

        // This runs before caching, so the cached text is built from the model after
        // applyPrayerData has filled in its parsed time fields.
        fragment.applyPrayerData();

        // Cache the schedule for use when a later request fails
        fragment.prefs.edit().putString("Prayer", PrayerTimesFragment.prayerTimesModel.toString()).apply();

        fragment.loadWeather();

    }

    @Override
    public void failure(RetrofitError retrofitError)
    {
        // Restore previous prayer data from prefs
        String previousData = fragment.prefs.getString("Prayer", null);
        PrayerTimesFragment.prayerTimesModel = PrayerSchedule.fromString(previousData);
        fragment.applyPrayerData();
    }
}
