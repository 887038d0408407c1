/*
 * Gson reads these image kinds from either lowercase or uppercase JSON names through the alternate
 * entries. It writes them in lowercase, the same string that getValue returns.
 */
package com.ixrerel.blu.android.enums;

import com.google.gson.annotations.SerializedName;

public enum ImageTypeAgw {
    @SerializedName(value = "landscape", alternate = "LANDSCAPE")
    LANDSCAPE("landscape"),
    @SerializedName(value = "portrait", alternate = "PORTRAIT")
    PORTRAIT("portrait"),
    @SerializedName(value = "logo", alternate = "LOGO")
    LOGO("logo"),
    @SerializedName(value = "banner", alternate = "BANNER")
    BANNER("banner"),
    @SerializedName(value = "gallery", alternate = "GALLERY")
    GALLERY("gallery"),
    ;
    private String value;

    private static final String name = ImageTypeAgw.class.getName();

    ImageTypeAgw(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

}
