/*
 * Immutable value object: all three fields are set once in the constructor and only read
 * afterwards.
 */
package com.ixrerel.blu.android.models;

import androidx.annotation.DrawableRes;

/**
 * A TV brand shown on the multi-screen onboarding page: its logo, its name and the address of its
 * support page.
 */
public class TvBrand {

    /**
     * A drawable resource id, not a bitmap; the annotation lets lint flag ids of other resource
     * types.
     */
    private @DrawableRes int image;
    private String title;
    private String url;

    public TvBrand(@DrawableRes int image, String title, String url) {
        this.image = image;
        this.title = title;
        this.url = url;
    }

    @DrawableRes
    public int getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
