/*
 * Membership kinds that Gson maps from the JSON strings lead and contact.
 */
package com.ixrerel.blu.android.enums;

import com.google.gson.annotations.SerializedName;

public enum MembershipType {
    @SerializedName("lead")
    LEAD,
    @SerializedName("contact")
    CONTACT;
}
