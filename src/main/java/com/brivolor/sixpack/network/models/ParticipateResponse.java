/*
 * Holds the JSON reply to a participate request: a status string, the client id, the experiment
 * and the alternative the server picked. isOK() reports whether the status equals "ok". Responses
 * created with the no-argument constructor have a null status, so isOK() returns false for them.
 */
package com.brivolor.sixpack.network.models;

import com.google.gson.annotations.SerializedName;

public class ParticipateResponse {

    public static String OK = "ok";

    @SerializedName("status")
    private String status;
    @SerializedName("client_id")
    private String clientId;
    @SerializedName("experiment")
    private Experiment experiment;
    @SerializedName("alternative")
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

    public boolean isOK() {
        // Calling equals on the constant means a null status gives false instead of throwing.
        return OK.equals(getStatus());
    }
}
