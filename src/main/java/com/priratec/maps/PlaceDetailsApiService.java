/*
 * Retrofit declaration of a place-details request; because it returns the response directly, the
 * call blocks the calling thread.
 */
package com.priratec.maps;

import retrofit.http.GET;
import retrofit.http.Query;

public interface PlaceDetailsApiService {

    @GET("/maps/api/place/details/json")
    PlaceDetailsResponse GetPlaceDetails(@Query("key") String key, @Query("placeid") String placeid,
                                         @Query("language") String language);
}
