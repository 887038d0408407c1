/*
 * A read-only holder for two strings that Gson fills from the JSON keys percentageDescription and
 * abVariantName through @SerializedName.
 */
package com.ixrerel.blu.android.retrofit.model;

import com.google.gson.annotations.SerializedName;

public class PriceDiscount {

    @SerializedName("percentageDescription")
    private String percentageDescription;
    @SerializedName("abVariantName")
    private String abVariantName;

    public String getPercentageDescription() {
        return percentageDescription;
    }

    public String getAbVariantName() {
        return abVariantName;
    }
}
