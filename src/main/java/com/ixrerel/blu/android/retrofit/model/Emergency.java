package com.ixrerel.blu.android.retrofit.model;

import java.util.List;

import w2.c;

public class Emergency {

    /**
     * Starts null and has no setter here, so callers of getSections must handle null.
     */
    @c("Sections")
    private List<EmergencySection> sections = null;
    @c( "Description" )
    private String description;
    @c( "ActionTitle" )
    private String actionTitle;
    @c( "ImageCdn" )
    private String imageCdn;
    /**
     * Title, description, action title and image values may also be null.
     */
    @c( "Title" )
    private String title;

    public String getActionTitle() {
        return actionTitle;
    }

    public String getDescription() {
        return description;
    }

    public String getImageCdn() {
        return imageCdn;
    }

    public List<EmergencySection> getSections() {
        return sections;
    }

    public String getTitle() {
        return title;
    }
}
