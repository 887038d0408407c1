/*
 * Turns duration codes made of a number followed by one unit letter, such as "3d", into a count or
 * a localized label. It uses each unit's letter and string resource.
 */
package com.ixrerel.blu.android.enums;

import android.text.TextUtils;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;

public enum DateType {
    Hour("h", R.string.hour),
    Month("m", R.string.month),
    Day("d", R.string.day),
    Year("y", R.string.year);

    private String symbol;
    private int value;

    DateType(String symbol, int value) {
        this.symbol = symbol;
        this.value = value;
    }

    /**
     * Letters are compared without case, so "M" and "m" both give Month. An unrecognised letter
     * throws IllegalArgumentException.
     */
    public static DateType getDateType(String symbol) {
        for (DateType type : DateType.values()) {
            if (type.symbol.equalsIgnoreCase(symbol)) {
                return type;
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * Drops the final unit letter and parses the rest, so "12m" gives 12. Null, empty or
     * non-numeric input, including a bare "d", gives 0.
     */
    public static int getDuration(String durationDate) {
        if (TextUtils.isEmpty(durationDate)) {
            return 0;
        }
        String duration = durationDate.substring(0, durationDate.length() - 1);
        try {
            return Integer.parseInt(duration);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getFormattedDurationDate(String durationDate) {
        if (TextUtils.isEmpty(durationDate)) {
            return "";
        }
        String dateType = durationDate.substring(durationDate.length() - 1);
        String duration = durationDate.substring(0, durationDate.length() - 1);
        // Unlike getDuration, a non-numeric count throws NumberFormatException here. "3d" becomes
        // the localized number 3 followed by the Day string.
        return String.format("%1$s %2$s",
                App.getInstance().getLocalizedResources().getString(R.string.number_formatter, Integer.parseInt(duration)),
                App.getInstance().getLocalizedResources().getString(DateType.getDateType(dateType).value));
    }
}
