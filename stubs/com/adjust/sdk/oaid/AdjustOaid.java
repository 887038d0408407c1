/*
 * Stand-in for the Adjust OAID plugin (com.adjust.sdk.oaid.AdjustOaid), which Maven Central does
 * not serve. The OAID is an identifier of Chinese Android builds that this host does not have, so
 * reading it only records that it was asked for.
 */
package com.adjust.sdk.oaid;

import android.content.Context;

public final class AdjustOaid {
    private static boolean readOaid;

    private AdjustOaid() {
    }

    public static void readOaid(Context context) {
        readOaid = true;
    }
}
