/*
 * Declares the two GET endpoints that Retrofit turns into HTTP calls, with each argument sent as a
 * query parameter. participate asks the server to enrol a client in an experiment and choose an
 * alternative. convert records a conversion for that client.
 */
package com.brivolor.sixpack.network.service;

import com.brivolor.sixpack.network.models.Alternative;
import com.brivolor.sixpack.network.models.ParticipateResponse;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.Call;

public interface SixPackApi {

    /**
     * Retrofit writes the list as repeated alternatives parameters, one per element converted to a
     * string, and omits any parameter whose value is null, such as an absent force.
     */
    @GET("participate")
    Call<ParticipateResponse> participate(@Query("experiment") final String experiment,
                                       @Query("alternatives") final List<Alternative> alternatives,
                                       @Query("force") final Alternative force,
                                       @Query("client_id") final String clientId,
                                       @Query("traffic_fraction") final Float trafficFraction);

    @GET("convert")
    Call<Void> convert(@Query("experiment") final String experiment, @Query("client_id") final String clientId);
}
