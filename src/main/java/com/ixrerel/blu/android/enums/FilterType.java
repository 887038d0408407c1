/*
 * Sort orders for content lists, each carrying the key string that getValue returns.
 */
package com.ixrerel.blu.android.enums;

public enum FilterType {

    LAST_ADDED("StartDate"),
    YEAR("MadeYear"),
    NAME_AZ("TitleASC"),
    NAME_ZA("TitleDESC");

    private final String value;

    FilterType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }
}
