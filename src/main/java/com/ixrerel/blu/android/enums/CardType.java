/*
 * Guesses a card brand from a card number's leading digits and gives each brand a tag. Gson reads
 * and writes the brands under lowercase names.
 */
package com.ixrerel.blu.android.enums;

import java.util.regex.Pattern;

import com.google.gson.annotations.SerializedName;

public enum CardType {
    @SerializedName("unknown")
    UNKNOWN,
    @SerializedName("visa")
    VISA("^4[0-9]","VISA"),
    @SerializedName("master")
    MASTERCARD("^5[1-5]","MASTER"),
    @SerializedName("amex")
    AMERICAN_EXPRESS("^3[47]","AMEX"),
    @SerializedName("maestro")
    MAESTRO("^(5018|5020|5038|6304|6759|6761|6763)","MAESTRO"),
    @SerializedName("discover")
    DISCOVER_CARD("^65[4-9]|64[4-9]|6011|(622(?:12[6-9]|1[3-9]|[2-8][0-9]|9[01]|92[0-5]))","DISCOVER"),
    @SerializedName("troy")
    TROY("^9792","TROY");

    private Pattern pattern;
    private String tag;

    CardType() {
    }

    CardType(String str, String tag) {
        this.pattern = Pattern.compile(str);
        this.tag = tag;
    }

    /**
     * Brands are tried in declaration order and the first pattern that finds a match wins. For
     * example, "5018…" fails MASTERCARD because its second digit is 0, then matches MAESTRO.
     * UNKNOWN has no pattern, so it is only returned when no brand matches.
     */
    public static CardType detect(String str) {
        for (CardType cardtype : CardType.values()) {
            if (cardtype.pattern != null && cardtype.pattern.matcher(str).find()) {
                return cardtype;
            }
        }
        return UNKNOWN;
    }

    public String getTag() {
        if (this == UNKNOWN) {
            return "";
        }
        return this.tag;
    }
}
