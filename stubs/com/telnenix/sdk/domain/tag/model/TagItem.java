/*
 * Stand-in for the push SDK core's tag (com.telnenix.sdk.domain.tag.model; the SDK is not served
 * by Maven Central): one key/value label on the device's subscription.
 */
package com.telnenix.sdk.domain.tag.model;

public class TagItem {
    private final String key;
    private final String value;

    public TagItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
