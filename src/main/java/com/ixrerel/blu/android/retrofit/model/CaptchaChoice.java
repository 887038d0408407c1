/*
 * Holds an API key and a screen name that Gson maps from the apiKey and screenName JSON keys, with
 * getters only.
 */
package com.ixrerel.blu.android.retrofit.model;

import com.google.gson.annotations.SerializedName;

public class CaptchaChoice {

    @SerializedName("apiKey")
    private String apiKey;
    @SerializedName("screenName")
    private String screenName;

    public String getApiKey() {
        return apiKey;
    }

    public String getScreenName() {
        return screenName;
    }
}
