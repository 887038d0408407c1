/*
 * Request body for username and password login; the credentials come in through the constructor as
 * StringBuilder references, while the arkoseToken and health-check flag are set afterwards.
 */
package com.ixrerel.blu.android.retrofitagw.payload;

public class LoginPayload {
    private String arkoseToken;
    /**
     * Stays false unless setHealthCheck(true) is called; arkoseToken stays null until set.
     */
    private boolean healthCheck = false;
    private StringBuilder username;
    private StringBuilder password;

    public LoginPayload(StringBuilder username, StringBuilder password) {
        this.username = username;
        this.password = password;
    }

    public void setArkoseToken(String arkoseToken) {
        this.arkoseToken = arkoseToken;
    }

    public void setHealthCheck(boolean healthCheck) {
        this.healthCheck = healthCheck;
    }

}
