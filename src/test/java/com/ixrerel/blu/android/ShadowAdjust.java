/*
 * Replaces the Adjust SDK's start in Robolectric tests with a method that only records the config
 * it is given, in a static field that tests read afterwards.
 */
package com.ixrerel.blu.android;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The Adjust SDK's start under Robolectric (robolectric.properties): the real one stops at once without its native
 * signature library, which the JVM cannot load; this one keeps the config App starts it with, so that a test can
 * hand a deferred link to the listener App set, as the SDK does after an attribution answer.
 */
@Implements(Adjust.class)
public class ShadowAdjust {
    /**
     * Static, so it is shared by every test in the JVM; the last start overwrites it, and it stays
     * null if nothing ever started the SDK.
     */
    static AdjustConfig config;

    @Implementation
    protected static void initSdk(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }
}
