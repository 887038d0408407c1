/*
 * Gson maps the JSON strings Default and ComingSoon to these two view kinds.
 */
package com.ixrerel.blu.android.enums;

import com.google.gson.annotations.SerializedName;

public enum ViewType {
    @SerializedName("Default")
    DEFAULT,
    @SerializedName("ComingSoon")
    COMING_SOON;
}
