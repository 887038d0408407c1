package com.ixrerel.blu.android.retrofit.model;

import w2.c;

/**
 * Has no setters, so its values cannot be changed once the object is built.
 */
public class PriceDiscount {

    @c("percentageDescription")
    private String percentageDescription;
    @c("abVariantName")
    private String abVariantName;

    public String getPercentageDescription() {
        return percentageDescription;
    }

    public String getAbVariantName() {
        return abVariantName;
    }
}
