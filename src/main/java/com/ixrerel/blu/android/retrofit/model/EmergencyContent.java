/*
 * Read-only holder of one fallback clip: there are no setters, so values come only from
 * deserialization.
 */
package com.ixrerel.blu.android.retrofit.model;

import com.google.gson.annotations.SerializedName;

/**
 * One clip of a fallback-screen section (static fallback JSON): its texts, the poster's media id
 * (resolved against the section list's image CDN) and the URL the video screen plays.
 */
public class EmergencyContent {

    @SerializedName("Title")
    private String title;
    @SerializedName("SubTitle")
    private String subTitle;
    @SerializedName("MediaId")
    private String mediaId;
    @SerializedName("PlayUrl")
    private String playUrl;

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getPlayUrl() {
        return playUrl;
    }
}
