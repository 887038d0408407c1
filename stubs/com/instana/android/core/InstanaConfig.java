/*
 * Stand-in for the Instana mobile monitoring SDK's configuration (not served by Maven Central; the
 * app's code named it a4.b_2): the monitoring key, the reporting URL, the reporting mode and whether
 * collection is allowed (the user's consent).
 */
package com.instana.android.core;

public class InstanaConfig {
    private final String key;
    private final String reportingUrl;
    private final ReportingMode reportingMode;
    private boolean collectionEnabled = true;

    public InstanaConfig(String key, String reportingUrl, ReportingMode reportingMode) {
        this.key = key;
        this.reportingUrl = reportingUrl;
        this.reportingMode = reportingMode;
    }

    public void setCollectionEnabled(boolean enabled) {
        this.collectionEnabled = enabled;
    }
}
