/*
 * Stand-in for the Instana mobile monitoring SDK's entry point (not served by Maven Central; the
 * app's code named it z3.a). Keeps the configuration and the user id in memory; nothing is
 * monitored or reported.
 */
package com.instana.android;

import android.app.Application;

import com.instana.android.core.InstanaConfig;

public final class Instana {
    private static InstanaConfig config;
    private static String userId;

    private Instana() {
    }

    /** A later setup replaces the earlier configuration (consent may have changed). */
    public static synchronized void setup(Application application, InstanaConfig config) {
        // Only stored; the Instana SDK would start monitoring and reporting here.
        Instana.config = config;
    }

    public static synchronized void setUserId(String userId) {
        Instana.userId = userId;
    }
}
