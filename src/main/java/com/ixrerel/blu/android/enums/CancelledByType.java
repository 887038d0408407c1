/*
 * Gson maps the JSON strings "user" and "system" to these constants, and getValue returns the same
 * strings. The strings are compile-time constants, so the annotations and constructors can use
 * them before their declaration.
 */
package com.ixrerel.blu.android.enums;

import com.google.gson.annotations.SerializedName;

public enum CancelledByType {
    @SerializedName(CancelledByType.By_USER)
    USER(CancelledByType.By_USER),
    @SerializedName(CancelledByType.By_SYSTEM)
    SYSTEM(CancelledByType.By_SYSTEM);

    private String value;

    CancelledByType(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    private static final String By_USER = "user";
    private static final String By_SYSTEM = "system";
}
