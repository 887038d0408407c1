/*
 * Request body carrying the access and refresh tokens given to the constructor; it has no
 * accessors.
 */
package com.ixrerel.blu.android.retrofitagw.payload;

public class LogoutPayload {
    private String accessToken;
    private String refreshToken;

    public LogoutPayload(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }
}
