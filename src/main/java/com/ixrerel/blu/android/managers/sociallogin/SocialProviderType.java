package com.ixrerel.blu.android.managers.sociallogin;

import w2.c;

public enum SocialProviderType {
    @c(value = "facebook")
    FACEBOOK("Facebook"),

    @c(value = "google")
    GOOGLE("Google"),

    @c(value = "googleidentity")
    GOOGLE_IDENTITY("GoogleIdentity"),

    @c(value = "apple")
    APPLE("Apple");

    /**
     * getValue gives the capitalised form, which differs from the lowercase string in each
     * annotation.
     */
    private String value;

    SocialProviderType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
