/*
 * Stand-in for the push SDK core's subscription (com.telnenix.sdk.domain.subscription.model; the
 * SDK is not served by Maven Central): what the SDK knows about this device's push registration,
 * kept by Telnenix in SharedPreferences as JSON. safeDeviceId is a random id made once per install.
 */
package com.telnenix.sdk.domain.subscription.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class Subscription {
    private String appKey;
    private String contactKey;
    private String safeDeviceId;
    private boolean permission;
    private Map<String, String> tags = new LinkedHashMap<>();

    public Subscription(String safeDeviceId) {
        this.safeDeviceId = safeDeviceId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getContactKey() {
        return contactKey;
    }

    public void setContactKey(String contactKey) {
        this.contactKey = contactKey;
    }

    public String getSafeDeviceId() {
        return safeDeviceId;
    }

    public boolean getPermission() {
        return permission;
    }

    public void setPermission(boolean permission) {
        this.permission = permission;
    }

    /** Tags by key; a later tag replaces an earlier one with the same key. */
    public Map<String, String> getTags() {
        if (tags == null) {
            tags = new LinkedHashMap<>();
        }
        return tags;
    }
}
