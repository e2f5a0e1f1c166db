/*
 * Builds a new Retrofit WeatherService on every call, pointed at the weather endpoint from
 * AppState, which a system property can override.
 */
package com.priratec.modelclasses;

import com.priratec.util.AppState;

import retrofit.RestAdapter;

public final class WeatherApiClient {

    private WeatherApiClient() {
    }

    public static WeatherService getService() {
        return new RestAdapter.Builder()
                .setEndpoint(AppState.getWeatherApiUrl()).build()
                .create(WeatherService.class);
    }
}
