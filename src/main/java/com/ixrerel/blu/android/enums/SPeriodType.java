/*
 * Periods that Gson reads from daily, weekly, monthly and yearly, and that can pass through an
 * Intent as an ordinal stored under the class name key.
 */
package com.ixrerel.blu.android.enums;

import android.content.Intent;

import com.google.gson.annotations.SerializedName;

public enum SPeriodType {
    @SerializedName(SPeriodType.PRODUCT_DAILY)
    DAILY(SPeriodType.PRODUCT_DAILY),
    @SerializedName(SPeriodType.PRODUCT_WEEKLY)
    WEEKLY(SPeriodType.PRODUCT_WEEKLY),
    @SerializedName(SPeriodType.PRODUCT_MONTHLY)
    MONTHLY(SPeriodType.PRODUCT_MONTHLY),
    @SerializedName(SPeriodType.PRODUCT_YEARLY)
    YEARLY(SPeriodType.PRODUCT_YEARLY);

    private String value;

    SPeriodType(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    public void attachTo(Intent intent) {
        intent.putExtra(name, ordinal());
    }

    /**
     * Returns null when the extra is absent. Otherwise the stored ordinal selects the constant, so
     * 2 gives MONTHLY, and the declaration order must stay fixed.
     */
    public static SPeriodType detachFrom(Intent intent) {
        if (!intent.hasExtra(name)) {
            return null;
        }
        return values()[intent.getIntExtra(name, -1)];
    }

    private static final String name = SPeriodType.class.getName();

    private static final String PRODUCT_DAILY = "daily";
    private static final String PRODUCT_WEEKLY = "weekly";
    private static final String PRODUCT_MONTHLY = "monthly";
    private static final String PRODUCT_YEARLY = "yearly";
}
