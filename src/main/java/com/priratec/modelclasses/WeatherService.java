package com.priratec.modelclasses;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Retrofit 1 weather service; units are "metric" or "imperial".
 */
public interface WeatherService {

    @GET("/weather")
    void getWeatherCity(@Query("q") String city, @Query("appid") String key, @Query("units") String units, Callback<WeatherResponse> callback);
}
