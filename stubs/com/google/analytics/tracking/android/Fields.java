/*
 * Stand-in for Google Analytics v3's field names (com.google.analytics.tracking.android.Fields),
 * which Maven Central does not serve. The app reads the screen name both as Fields.SCREEN_NAME and
 * as "&cd", so the two are the same key.
 */
package com.google.analytics.tracking.android;

public final class Fields {
    public static final String SCREEN_NAME = "&cd";

    private Fields() {
    }
}
