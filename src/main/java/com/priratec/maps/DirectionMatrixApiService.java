/*
 * Retrofit declaration of the distance matrix request: each argument becomes a query parameter,
 * and the reply reaches the callback asynchronously as a DistancesResponse.
 */
package com.priratec.maps;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface DirectionMatrixApiService {

    @GET("/maps/api/distancematrix/json")
    void GetPlacesDistances(@Query("origins") String origins, @Query("destinations") String destinations,
                            @Query("mode") String mode, @Query("units") String units,
                            @Query("language") String language, @Query("key") String key,
                            Callback<DistancesResponse> callback);
}
