/*
 * Stand-in for the push SDK core's shared Gson (com.telnenix.sdk.util.GsonHolder; the SDK is not
 * served by Maven Central).
 */
package com.telnenix.sdk.util;

import com.google.gson.Gson;

public final class GsonHolder {
    public static final Gson gson = new Gson();

    private GsonHolder() {
    }
}
