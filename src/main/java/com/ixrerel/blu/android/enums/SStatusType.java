/*
 * Statuses that Gson maps from the lowercase JSON strings none through cancelled.
 */
package com.ixrerel.blu.android.enums;

import com.google.gson.annotations.SerializedName;

public enum SStatusType {
    @SerializedName("none")
    NONE,
    @SerializedName("active")
    ACTIVE,
    @SerializedName("expired")
    EXPIRED,
    @SerializedName("suspended")
    SUSPENDED,
    @SerializedName("cancelled")
    CANCELLED;
}
