/*
 * Retrofit interface with one asynchronous GET that fetches a PrayerSchedule for a city and a day,
 * month and year.
 */
package com.priratec.modelclasses;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface PrayerTimes_Api {

    @GET("/newprayertimes/ksa.php")
    void GetPrayerTimes(@Query("h") String city, @Query("day") int day, @Query("month") int month, @Query("year") int year, Callback<PrayerSchedule> callback);

}
