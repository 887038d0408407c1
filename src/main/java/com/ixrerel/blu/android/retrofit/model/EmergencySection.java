/*
 * One titled group of EmergencyContent items, mapped by Gson from the "Title" and "Contents" JSON
 * keys. Unlike Emergency it also has setters, so callers can replace the title or the list after
 * parsing.
 */
package com.ixrerel.blu.android.retrofit.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class EmergencySection {


    @SerializedName("Title")
    private String title;
    @SerializedName("Contents")
    private List<EmergencyContent> contents = null;

    public List<EmergencyContent> getContents() {
        return contents;
    }

    public String getTitle() {
        return title;
    }

    public void setContents(List<EmergencyContent> contents) {
        this.contents = contents;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
