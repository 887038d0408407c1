package com.ixrerel.blu.android.managers.sociallogin.google;

/**
 * Maps Google API status codes to readable error names.
 **/
public enum GoogleErrorType {

    /**
     * Codes 9, 11 and 12 have no entry, so withStatusCode returns null for them.
     */
    NO_LOGIN(1, "Google account receive error"),
    /**
     * Google Play Services need to upgrade
     */
    SERVICE_VERSION_UPDATE_REQUIRED(2, "SERVICE_VERSION_UPDATE_REQUIRED"),
    /**
     * The service is disabled
     */
    SERVICE_DISABLED(3, "SERVICE_DISABLED"),
    /**
     * Sign in required
     */
    SIGN_IN_REQUIRED(4, "SIGN_IN_REQUIRED"),
    /**
     * Invalid account
     */
    INVALID_ACCOUNT(5, "INVALID_ACCOUNT"),
    /**
     * The resolution required
     */
    RESOLUTION_REQUIRED(6, "RESOLUTION_REQUIRED"),
    /**
     * The network error
     */
    NETWORK_ERROR(7, "NETWORK_ERROR"),
    /**
     * The internal error
     */
    INTERNAL_ERROR(8, "INTERNAL_ERROR"),
    /**
     * The application is misconfigured
     */
    DEVELOPER_ERROR(10, "DEVELOPER_ERROR"),
    /**
     * Generic error
     */
    ERROR(13, "ERROR"),
    /**
     * Interrupted
     */
    INTERRUPTED(14, "INTERRUPTED"),
    /**
     * Time out
     */
    TIMEOUT(15, "TIMEOUT"),
    /**
     * Cancelled
     */
    CANCELED(16, "CANCELED"),
    /**
     * The API is not connected
     */
    API_NOT_CONNECTED(17, "API_NOT_CONNECTED"),
    /**
     * The client is dead
     */
    DEAD_CLIENT(18, "DEAD_CLIENT");


    private String value;
    private int statusCode;

    GoogleErrorType(int statusCode, String value) {
        this.statusCode = statusCode;
        this.value = value;
    }

    /**
     * Scans every constant in turn. Any unlisted code returns null, so callers must check the
     * result before calling getValue.
     */
    public static GoogleErrorType withStatusCode(int statusCode) {
        for (GoogleErrorType item : values()) {
            if (item.statusCode == statusCode) {
                return item;
            }
        }
        return null;
    }

    /**
     * Text placed after the numeric code. For example, status 7 becomes "7: NETWORK_ERROR" in
     * GoogleLogin.
     */
    public String getValue() {
        return value;
    }
}
