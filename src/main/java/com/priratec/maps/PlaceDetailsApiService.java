package com.priratec.maps;

import retrofit.http.GET;
import retrofit.http.Query;

/** Place details of the places server; without a callback the call blocks and returns the answer. */
public interface PlaceDetailsApiService {

    @GET("/maps/api/place/details/json")
    PlaceDetailsResponse GetPlaceDetails(@Query("key") String key, @Query("placeid") String placeid,
                                         @Query("language") String language);
}
