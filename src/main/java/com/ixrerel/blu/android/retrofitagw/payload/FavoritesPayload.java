/*
 * Mutable request body for one page of a profile's favorites, serialized under the annotated keys
 * page, limit and profileId. Unlike the builder-based payloads it is filled through setters, and
 * page and limit stay 0 until set.
 */
package com.ixrerel.blu.android.retrofitagw.payload;

import com.google.gson.annotations.SerializedName;

public class FavoritesPayload {
    @SerializedName("page")
    private int page;

    @SerializedName("limit")
    private int limit;

    @SerializedName("profileId")
    private String profileId;

    public int getLimit() {
        return limit;
    }

    public int getPage() {
        return page;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

}
