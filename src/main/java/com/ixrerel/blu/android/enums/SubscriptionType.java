/*
 * Names subscription periods, where OTT is "monthly" and OTT_1Y is "yearly". The chosen type is
 * passed through an Intent as its ordinal, stored under the class name.
 */
package com.ixrerel.blu.android.enums;

import android.content.Intent;

public enum SubscriptionType {

    OTT("monthly"),
    OTT_1Y("yearly");

    private static final String name = SubscriptionType.class.getName();

    private String value;

    SubscriptionType(String value) {
        this.value = value;
    }

    public static SubscriptionType detachFrom(Intent intent) {
        // Returns null when attachTo never wrote the extra.
        if (!intent.hasExtra(name))
            return null;
        return SubscriptionType.values()[intent.getIntExtra(name, -1)];
    }

    public String getValue() {
        return value;
    }

    public void attachTo(Intent intent) {
        intent.putExtra(name, ordinal());
    }
}
