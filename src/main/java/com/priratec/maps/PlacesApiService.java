/*
 * Retrofit declaration of a nearby search ranked by the given rankby value; results reach the
 * callback asynchronously as a PlacesResponse.
 */
package com.priratec.maps;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface PlacesApiService {

    @GET("/maps/api/place/nearbysearch/json")
    void GetPlacesbyDistance(@Query("key") String key, @Query("type") String type,
                             @Query("location") String location, @Query("rankby") String rankby,
                             @Query("language") String language, Callback<PlacesResponse> callback);
}
