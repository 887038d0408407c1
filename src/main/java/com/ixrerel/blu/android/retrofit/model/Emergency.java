/*
 * Gson fills this data holder from the JSON keys named in @SerializedName, such as "Sections" for
 * the list of EmergencySection entries. Callers reach the values only through getters.
 */
package com.ixrerel.blu.android.retrofit.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class Emergency {

    @SerializedName("Sections")
    private List<EmergencySection> sections = null;
    @SerializedName( "Description" )
    private String description;
    @SerializedName( "ActionTitle" )
    private String actionTitle;
    @SerializedName( "ImageCdn" )
    private String imageCdn;
    @SerializedName( "Title" )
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
