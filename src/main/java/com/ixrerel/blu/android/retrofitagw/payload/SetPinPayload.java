/*
 * Write-only request body of user id and PIN, turned into JSON with the annotated keys.
 */
package com.ixrerel.blu.android.retrofitagw.payload;

import com.google.gson.annotations.SerializedName;

/**
 * Body of profiles/set-pin; the profile itself is named in the query string.
 */
public class SetPinPayload {
    /**
     * Unset fields stay null, and Gson by default leaves null fields out of the JSON.
     */
    @SerializedName("userId")
    private String userId;
    @SerializedName("pin")
    private String pin;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }
}
