/*
 * Request body for a forgot-password call, created with the email and then optionally given an
 * arkoseToken and a health-check flag through setters.
 */
package com.ixrerel.blu.android.retrofitagw.payload;

public class ForgotPasswordPayload {

    private String arkoseToken;
    private StringBuilder email;
    /**
     * Starts false, and arkoseToken stays null until setArkoseToken runs.
     */
    private boolean healthCheck = false;

    public ForgotPasswordPayload(StringBuilder email) {
        this.email = email;
    }

    public void setArkoseToken(String arkoseToken) {
        this.arkoseToken = arkoseToken;
    }

    public void setHealthCheck(boolean healthCheck) {
        this.healthCheck = healthCheck;
    }
}
