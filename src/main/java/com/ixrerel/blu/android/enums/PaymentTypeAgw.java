/*
 * Names payment types with the strings returned by getValue. attachTo and detachFrom pass a type
 * through an Intent as its ordinal, stored under the class name.
 */
package com.ixrerel.blu.android.enums;

import android.content.Intent;

public enum PaymentTypeAgw {

    CREDIT_CARD("CREDIT_CARD"),
    MOBILE_PAYMENT("MOBILE_PAYMENT");

    private static final String name = PaymentTypeAgw.class.getName();

    private String value;

    PaymentTypeAgw(String value) {
        this.value = value;
    }

    public static PaymentTypeAgw detachFrom(Intent intent) {
        if (!intent.hasExtra(name))
            return null;
        // The stored ordinal is mapped back to a constant, so reordering the constants changes
        // what earlier Intents decode to.
        return PaymentTypeAgw.values()[intent.getIntExtra(name, -1)];
    }

    public String getValue() {
        return value;
    }

    public void attachTo(Intent intent) {
        intent.putExtra(name, ordinal());
    }
}
