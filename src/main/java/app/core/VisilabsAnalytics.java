/*
 * Gathers key-value parameters in one static map shared by the whole process and logs them when an
 * event is sent. All methods synchronize on the class, so an add cannot interleave with the map
 * swap in sendEvent.
 */
package app.core;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Custom events of the older app generation's marketing analytics: parameters are collected with
 * addCustomParam and go out with the next sendEvent, after which the collection starts empty. No
 * analytics SDK of that kind is on the build, so an event is written to the log (tag
 * "VisilabsAnalytics") with its parameters.
 */
public final class VisilabsAnalytics {
    private static final String TAG = "VisilabsAnalytics";

    private static HashMap<String, Object> customParams = new HashMap<>();

    private VisilabsAnalytics() {
    }

    /**
     * Adds one parameter to the next event. A map value (for example the collected parameters
     * themselves) is stored as a copy taken now.
     */
    public static synchronized void addCustomParam(String key, Object value) {
        if (value instanceof Map) {
            value = new HashMap<>((Map<?, ?>) value);
        }
        customParams.put(key, value);
    }

    /** The parameters collected for the next event. */
    public static synchronized HashMap<String, Object> getCustomParams() {
        // Returns the live map, not a copy; after the next sendEvent it is no longer the map being
        // filled.
        return customParams;
    }

    /** Sends the event with the given parameters and starts a new, empty collection. */
    public static synchronized void sendEvent(String eventName, Map<String, Object> params) {
        // Logs only the params passed in, so the collected ones appear only if the caller passes
        // getCustomParams(). The collection is reset either way.
        Log.i(TAG, "event " + eventName + " " + (params == null ? "{}" : new HashMap<>(params).toString()));
        customParams = new HashMap<>();
    }
}
