/*
 * Request body for a token refresh: the refresh token is required at construction, while profileId
 * and the excludeProfileId flag are set through optional setters, the flag defaulting to false.
 */
package com.ixrerel.blu.android.retrofitagw.payload;

public class RefreshTokenPayload {
    private String refreshToken;
    private String profileId;
    private boolean excludeProfileId;

    public RefreshTokenPayload(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setExcludeProfileId(boolean excludeProfileId) {
        this.excludeProfileId = excludeProfileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }
}
