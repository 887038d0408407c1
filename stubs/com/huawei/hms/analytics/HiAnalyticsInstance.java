/*
 * Stand-in for the Huawei HMS analytics instance (not served by Maven Central). Keeps the
 * collection switch and the user id in memory; no event leaves the device.
 */
package com.huawei.hms.analytics;

public class HiAnalyticsInstance {
    private boolean analyticsEnabled;
    private String userId;

    HiAnalyticsInstance() {
    }

    public void setAnalyticsEnabled(boolean enabled) {
        // Only stored; HMS Analytics would start or stop collecting events.
        this.analyticsEnabled = enabled;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
