package com.ixrerel.blu.android.enums;

import w2.c;

public enum ImageTypeAgw {
    @c(value = "landscape", alternate = "LANDSCAPE")
    LANDSCAPE("landscape"),
    @c(value = "portrait", alternate = "PORTRAIT")
    PORTRAIT("portrait"),
    @c(value = "logo", alternate = "LOGO")
    LOGO("logo"),
    @c(value = "banner", alternate = "BANNER")
    BANNER("banner"),
    @c(value = "gallery", alternate = "GALLERY")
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
