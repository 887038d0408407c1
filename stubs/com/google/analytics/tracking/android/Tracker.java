/*
 * Stand-in for a Google Analytics v3 tracker (not served by Maven Central). Keeps the fields set on
 * it; sending merges them into the hit and keeps the hit in memory (nothing goes to a server).
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private final Map<String, String> fields = new HashMap<>();
    private Map<String, String> lastHit;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public String get(String key) {
        return fields.get(key);
    }

    /** Values in params win over the fields set on the tracker. */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<>(fields);
        if (params != null) {
            hit.putAll(params);
        }
        // Analytics v3 dispatches hits to its servers; this stub only keeps the latest one and
        // logs it.
        lastHit = hit;
        Log.d("GAv3", "hit for " + trackingId + ": " + hit);
    }
}
