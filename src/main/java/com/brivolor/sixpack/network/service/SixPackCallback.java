/*
 * Receives the result of a createExperiment request, once per request, with either the server's
 * reply or an empty response.
 */
package com.brivolor.sixpack.network.service;

import com.brivolor.sixpack.network.models.ParticipateResponse;

public interface SixPackCallback {

    void onResponse(final ParticipateResponse response);
}
