/*
 * Replaces two Firebase Analytics methods in Robolectric tests: logged events turn into one-line
 * labels in a static list, and the collection switch goes into a static field, both read by tests
 * afterwards.
 */
package com.ixrerel.blu.android;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Firebase Analytics under Robolectric (robolectric.properties): the real SDK hands its events to a measurement
 * service that does not run here; this one keeps what the app hands it, "name screen-or-action" per event, and the
 * collection switch, so that a test can see where the app's analytics calls go.
 */
@Implements(FirebaseAnalytics.class)
public class ShadowFirebaseAnalytics {
    /**
     * A copy-on-write list, so events added from other threads do not disturb a test that is
     * iterating it.
     */
    static final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Boxed, so null tells a test that the app never set collection at all, as distinct from
     * false.
     */
    static volatile Boolean collection;

    @Implementation
    protected void logEvent(String name, Bundle params) {
        // The label takes the screen name, else the "event_action" value, else nothing: a
        // "screen_view" event whose screen name is "home" gives "screen_view home", and an event
        // with neither gives the name followed by a space.
        events.add(name + " " + params.getString(FirebaseAnalytics.Param.SCREEN_NAME, params.getString("event_action", "")));
    }

    @Implementation
    protected void setAnalyticsCollectionEnabled(boolean enabled) {
        collection = enabled;
    }
}
