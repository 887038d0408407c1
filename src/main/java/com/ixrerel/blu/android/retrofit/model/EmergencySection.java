package com.ixrerel.blu.android.retrofit.model;

import java.util.List;

import w2.c;

public class EmergencySection {


    @c("Title")
    private String title;
    /**
     * Starts null until setContents runs, so getContents may return null.
     */
    @c("Contents")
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
