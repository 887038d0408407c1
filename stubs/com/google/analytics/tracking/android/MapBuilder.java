/*
 * Stand-in for Google Analytics v3's hit builder (com.google.analytics.tracking.android.MapBuilder),
 * which Maven Central does not serve: builds the key/value map of an app-view or event hit.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public final class MapBuilder {
    private final Map<String, String> map = new HashMap<>();

    private MapBuilder() {
    }

    public static MapBuilder createAppView() {
        return new MapBuilder().put("&t", "appview");
    }

    /** A null label or value is left out of the hit. */
    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        return new MapBuilder()
                .put("&t", "event")
                .put("&ec", category)
                .put("&ea", action)
                .put("&el", label)
                .put("&ev", value != null ? value.toString() : null);
    }

    private MapBuilder put(String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<>(map);
    }
}
