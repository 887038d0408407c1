package com.ixrerel.blu.android.retrofitagw.payload;

import w2.c;

/**
 * Until the setters are called, page and limit are 0 and profileId is null.
 */
public class FavoritesPayload {
    @c("page")
    private int page;

    @c("limit")
    private int limit;

    @c("profileId")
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
