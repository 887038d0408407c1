/*
 * Strips leading and trailing whitespace from a StringBuilder in place and returns the same
 * instance.
 */
package com.ixrerel.blu.android.utils;

public class TextTrimUtils {

    public static StringBuilder trim(StringBuilder token) {
        int beginPosition = 0;
        int period = token.length();
        for (int i = 0; i < token.length() && Character.isWhitespace(token.charAt(i)); i++) {
            beginPosition = i + 1;
        }

        for (int i = token.length(); i > beginPosition && Character.isWhitespace(token.charAt(i - 1)); i--) {
            period = i - 1;
        }

        // An empty or all-whitespace builder ends with both indices equal and is cleared. For two
        // spaces, ab, one space, begin is 2 and period is 4. The tail is deleted first so begin
        // still points at the right index.
        if (beginPosition == period) {
            token.delete(0, token.length());
        } else {
            if (period < token.length()) {
                token.delete(period, token.length());
            }
            if (beginPosition > 0) {
                token.delete(0, beginPosition);
            }
        }

        return token;
    }
}
