package com.brivolor.sixpack.network.models;

import f.a.c.z.c;

/**
 * Instances created with the default constructor have every field null.
 */
public class ParticipateResponse {

    /**
     * Not final, so reassigning it changes what isOK() accepts.
     */
    public static String OK = "ok";

    @c("status")
    private String status;
    @c("client_id")
    private String clientId;
    @c("experiment")
    private Experiment experiment;
    @c("alternative")
    private Alternative alternative;


    public String getClientId() {
        return clientId;
    }

    public Experiment getExperiment() {
        return experiment;
    }

    public Alternative getSelectedAlternative() {
        return alternative;
    }

    public String getStatus() {
        return status;
    }

    /**
     * A null status compares unequal, so this returns false.
     */
    public boolean isOK() {
        return OK.equals(getStatus());
    }
}
