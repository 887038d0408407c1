package com.ixrerel.blu.android.retrofit.model;

import w2.c;

/**
 * Read-only pair with no constructor or setters; fields start null.
 */
public class CaptchaChoice {

    @c("apiKey")
    private String apiKey;
    @c("screenName")
    private String screenName;

    public String getApiKey() {
        return apiKey;
    }

    public String getScreenName() {
        return screenName;
    }
}
