/*
 * Declares Retrofit GET endpoints for geocoding, distance matrix and directions lookups, and sends
 * each annotated parameter as a query-string pair.
 */
package com.quaravia.partner.net;

import com.quaravia.partner.net.response.DirectionsApiResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface IApiServicesGoogle {


    /**
     * A leading slash makes Retrofit resolve this path from the base URL's host root, discarding
     * any path the base URL carries.
     */
    @GET("/geocode/json")
    public TResponse geocode(
            @Query("latlng") String latlng,
            @Query("language") String language,
            @Query("sensor") Boolean sensor);

    @GET("/distancematrix/json")
    public TResponse getDistanceMatrix(
            @Query("origins") String origins,
            @Query("destinations") String destinations,
            @Query("language") String language,
            @Query("sensor") Boolean sensor,
            @Query("alternatives") Boolean alternatives);

    /**
     * The Java parameters origins and destinations are sent under the singular keys origin and
     * destination, and Retrofit leaves a null argument out of the query.
     */
    @GET("/maps/api/directions/json")
    public Call<DirectionsApiResponse> getDirections(
            @Query("origin") String origins,
            @Query("destination") String destinations,
            @Query("mode") String mode,
            @Query("alternatives") Boolean alternatives,
            @Query("key") String key
            );
}
