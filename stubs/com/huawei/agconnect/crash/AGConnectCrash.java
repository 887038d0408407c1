/*
 * Stand-in for Huawei AppGallery Connect crash reporting (com.huawei.agconnect.crash), which Maven
 * Central does not serve. Only holds the collection switch; no report is made.
 */
package com.huawei.agconnect.crash;

public final class AGConnectCrash {
    private static final AGConnectCrash INSTANCE = new AGConnectCrash();

    private boolean collectionEnabled;

    private AGConnectCrash() {
    }

    public static AGConnectCrash getInstance() {
        return INSTANCE;
    }

    public void enableCrashCollection(boolean enable) {
        // Only stored; AppGallery Connect would start or stop collecting crash reports.
        this.collectionEnabled = enable;
    }
}
