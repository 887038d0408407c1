/*
 * Lists the social sign-in providers. Gson reads and writes each constant by its lowercase
 * serialized name, while getValue exposes a separate capitalized string.
 */
package com.ixrerel.blu.android.managers.sociallogin;

import com.google.gson.annotations.SerializedName;

public enum SocialProviderType {
    @SerializedName(value = "facebook")
    FACEBOOK("Facebook"),

    @SerializedName(value = "google")
    GOOGLE("Google"),

    @SerializedName(value = "googleidentity")
    GOOGLE_IDENTITY("GoogleIdentity"),

    @SerializedName(value = "apple")
    APPLE("Apple");

    private String value;

    SocialProviderType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
