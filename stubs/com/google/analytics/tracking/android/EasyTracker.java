/*
 * Stand-in for Google Analytics v3's EasyTracker (com.google.analytics.tracking.android), which
 * Maven Central does not serve: one app-wide tracker that also counts the started activities.
 * Records nothing remote.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public final class EasyTracker extends Tracker {
    private static EasyTracker instance;

    private int activeActivities;

    private EasyTracker() {
        super("easy-tracker");
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    /** Only counted: the app names its screens itself with set(Fields.SCREEN_NAME, ...). */
    public void activityStart(Activity activity) {
        // Analytics v3 sends an app-view hit here when automatic activity tracking is set; this
        // stub never does.
        activeActivities++;
    }

    public void activityStop(Activity activity) {
        if (activeActivities > 0) {
            activeActivities--;
        }
    }
}
