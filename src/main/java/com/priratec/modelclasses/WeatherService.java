/*
 * Retrofit declaration of a weather lookup by city name, with the answer delivered asynchronously
 * to the callback.
 */
package com.priratec.modelclasses;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface WeatherService {

    @GET("/weather")
    void getWeatherCity(@Query("q") String city, @Query("appid") String key, @Query("units") String units, Callback<WeatherResponse> callback);
}
