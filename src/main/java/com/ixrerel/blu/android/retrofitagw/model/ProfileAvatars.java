/*
 * Wraps the list of avatar link strings that Gson reads from the "profileAvatars" key, and is
 * Serializable so it can be stored or passed whole.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ProfileAvatars implements Serializable {
    @SerializedName("profileAvatars")
    private List<String> avatarLinkList;

    public List<String> getAvatarLinkList() {
        return avatarLinkList;
    }

    public void setAvatarLinkList(List<String> avatarLinkList) {
        this.avatarLinkList = avatarLinkList;
    }
}
