/*
 * Request body built with setters only; Gson turns the fields into the JSON keys shown, and null
 * fields are dropped under Gson's default settings.
 */
package com.ixrerel.blu.android.retrofitagw.payload;

import com.google.gson.annotations.SerializedName;

/**
 * Body of profiles/create: the new profile's name, type and parental control.
 */
public class CreateProfilePayload {
    @SerializedName("name")
    private String name;
    @SerializedName("type")
    private String type;
    /**
     * Sent under the snake_case key "parent_control" and serialized as a nested object.
     */
    @SerializedName("parent_control")
    private ParentalControlPayload parentControl;

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setParentControl(ParentalControlPayload parentControl) {
        this.parentControl = parentControl;
    }
}
