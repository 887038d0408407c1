/*
 * Stand-in for the push SDK core's logger (com.telnenix.sdk.util.TelnenixLogger; the SDK is not
 * served by Maven Central). Writes to logcat only while Telnenix.setLogStatus(true) is in force.
 */
package com.telnenix.sdk.util;

import android.util.Log;

public final class TelnenixLogger {
    private static final String TAG = "Telnenix";
    private static volatile boolean enabled;

    private TelnenixLogger() {
    }

    public static void setEnabled(boolean enabled) {
        TelnenixLogger.enabled = enabled;
    }

    public static void error(String message) {
        if (enabled) {
            Log.e(TAG, String.valueOf(message));
        }
    }
}
