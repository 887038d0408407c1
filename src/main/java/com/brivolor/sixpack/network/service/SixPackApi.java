package com.brivolor.sixpack.network.service;

import com.brivolor.sixpack.network.models.Alternative;
import com.brivolor.sixpack.network.models.ParticipateResponse;

import java.util.List;

import m.a0.f_2;
import m.a0.t;
import m.d;

/**
 * participate takes a boxed Float, so the primitive fraction from Experiment is autoboxed at the
 * call site.
 */
public interface SixPackApi {

    @f_2("participate")
    d<ParticipateResponse> participate(@t("experiment") final String experiment,
                                       @t("alternatives") final List<Alternative> alternatives,
                                       @t("force") final Alternative force,
                                       @t("client_id") final String clientId,
                                       @t("traffic_fraction") final Float trafficFraction);

    /**
     * Needs only the experiment name and client id, with no alternatives.
     */
    @f_2("convert")
    d<Void> convert(@t("experiment") final String experiment, @t("client_id") final String clientId);
}
