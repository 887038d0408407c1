/*
 * Stand-in for the Huawei HMS analytics entry point (com.huawei.hms.analytics.HiAnalytics), which
 * Maven Central does not serve. Hands out one in-process instance per application; nothing is sent.
 */
package com.huawei.hms.analytics;

import android.content.Context;

public final class HiAnalytics {
    private static HiAnalyticsInstance instance;

    private HiAnalytics() {
    }

    public static synchronized HiAnalyticsInstance getInstance(Context context) {
        if (instance == null) {
            instance = new HiAnalyticsInstance();
        }
        return instance;
    }
}
