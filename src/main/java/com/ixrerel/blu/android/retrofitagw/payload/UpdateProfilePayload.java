/*
 * Request body built with setters, where each field maps to the JSON key in its annotation.
 */
package com.ixrerel.blu.android.retrofitagw.payload;

import com.google.gson.annotations.SerializedName;

/**
 * Body of profiles/update. The keys are those of the profile as the server returns it (see
 * model.Profile); a field left unset is sent as absent, not as an empty value.
 */
public class UpdateProfilePayload {
    @SerializedName("name")
    private String name;
    @SerializedName("type")
    private String type;
    @SerializedName("image")
    private String image;
    /**
     * Serialized as a plain string, like the other fields.
     */
    @SerializedName("pin")
    private String pin;
    /**
     * Serialized as a nested object; left null, it is dropped from the body like the other unset
     * fields.
     */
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
