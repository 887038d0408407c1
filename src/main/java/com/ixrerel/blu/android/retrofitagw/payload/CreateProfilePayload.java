package com.ixrerel.blu.android.retrofitagw.payload;

import com.google.gson.annotations.SerializedName;

/**
 * Body of profiles/create: the same profile fields that profiles/update takes.
 */
public class CreateProfilePayload {
    @SerializedName("name")
    private String name;
    @SerializedName("type")
    private String type;
    @SerializedName("image")
    private String image;
    @SerializedName("pin")
    private String pin;
    @SerializedName("parent_control")
    private ParentalControlPayload parentControl;

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setParentControl(ParentalControlPayload parentControl) {
        this.parentControl = parentControl;
    }
}
