/*
 * Stand-in for the push SDK core's configuration (com.telnenix.sdk.domain.configuration.model; the
 * SDK is not served by Maven Central): the application key the SDK was started with.
 */
package com.telnenix.sdk.domain.configuration.model;

public class SdkParameters {
    private final String appId;

    public SdkParameters(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
