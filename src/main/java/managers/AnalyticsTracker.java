/*
 * Singleton that keeps the user id, the current screen and the current content name. It sends each
 * screen view or event to the SDKs selected by a bit mask. send() builds one Bundle of clipped
 * parameters and reuses it for Firebase and Facebook, while Crashlytics gets a plain text line.
 * Each SDK call is wrapped separately, so one failing SDK doesn't block the others.
 */
package managers;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ixrerel.blu.android.application.App;

import java.util.Locale;
import java.util.UUID;

/**
 * The app's analytics front: screen views, events and the user id go from here to the analytics
 * SDKs the app uses (Firebase Analytics, Facebook App Events, Crashlytics breadcrumbs, and the
 * user id also to Crashlytics and Adjust). The stats library (lorravia.*) and the Adjust revenue
 * events are sent by the callers themselves, next to these calls.
 * <p>
 * Events are (category, action, label, value) as the screens pass them. The five-argument
 * sendEvent/trackError also name the destinations as a bit mask (DEST_*): the player and alert
 * events use 3 (Firebase and a Crashlytics breadcrumb), the payment events use 4 (Facebook App
 * Events). The four-argument trackEvent goes to DEST_DEFAULT.
 * <p>
 * An SDK that is not set up (no Firebase app, Facebook SDK not initialized) is skipped; analytics
 * never stops the app.
 */
public class AnalyticsTracker {
    /**
     * The tag used for the local warnings logged when an SDK call throws.
     */
    private static final String TAG = "AnalyticsTracker";

    public static final int DEST_FIREBASE = 1;
    public static final int DEST_CRASHLYTICS = 2;
    public static final int DEST_FACEBOOK = 4;
    /**
     * The value is 5, Firebase plus Facebook, with no Crashlytics breadcrumb.
     */
    public static final int DEST_DEFAULT = DEST_FIREBASE | DEST_FACEBOOK;

    /**
     * Firebase limits: event names up to 40 characters, parameter values up to 100.
     */
    private static final int MAX_EVENT_NAME = 40;
    /**
     * Applied by clip() to every parameter value, including the category, action, label, value and
     * content name.
     */
    private static final int MAX_PARAM_VALUE = 100;

    /**
     * Custom parameter keys. The value travels under Firebase's standard VALUE key.
     */
    private static final String PARAM_CATEGORY = "event_category";
    private static final String PARAM_ACTION = "event_action";
    private static final String PARAM_LABEL = "event_label";
    private static final String PARAM_CONTENT_NAME = "content_name";
    /**
     * The key of the Adjust global callback parameter that carries the user id.
     */
    private static final String ADJUST_USER_ID = "user_id";

    /**
     * Created under the class lock in getInstance.
     */
    private static AnalyticsTracker instance;

    /**
     * One id per process, sent by the screens as the action of their play and alert events.
     */
    private final String sessionId = UUID.randomUUID().toString();
    /**
     * Null while signed out, never "".
     */
    private String userId;
    private String screenName;
    /**
     * Null means no content_name parameter is added.
     */
    private String contentName;

    private AnalyticsTracker() {
    }

    /**
     * Synchronized, so concurrent first calls still share one instance.
     */
    public static synchronized AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    // ________ IDENTITY ________

    /**
     * An empty or null id signs the user out of the SDKs.
     */
    public void setUserId(String userId) {
        // "" is normalised to null, so every SDK below sees a single signed-out value.
        this.userId = TextUtils.isEmpty(userId) ? null : userId;
        Context context = context();
        try {
            // With no App instance, the Firebase update is skipped.
            if (context != null) {
                FirebaseAnalytics.getInstance(context).setUserId(this.userId);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "Firebase Analytics unavailable: " + e.getMessage());
        }
        try {
            // Crashlytics is given "" instead of null to clear the id.
            FirebaseCrashlytics.getInstance().setUserId(this.userId == null ? "" : this.userId);
        } catch (RuntimeException e) {
            Log.w(TAG, "Crashlytics unavailable: " + e.getMessage());
        }
        try {
            AppEventsLogger.setUserID(this.userId);
        } catch (RuntimeException e) {
            Log.w(TAG, "Facebook App Events unavailable: " + e.getMessage());
        }
        try {
            // Signing out removes the global parameter, so later Adjust callbacks carry no stale
            // id.
            if (this.userId == null) {
                Adjust.removeGlobalCallbackParameter(ADJUST_USER_ID);
            } else {
                Adjust.addGlobalCallbackParameter(ADJUST_USER_ID, this.userId);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "Adjust unavailable: " + e.getMessage());
        }
    }

    /**
     * The user id last set, or "" when signed out.
     */
    public String getUserId() {
        return userId == null ? "" : userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    // ________ SCREENS ________

    public void sendScreenView(String screenName) {
        // An empty name means the screen is not tracked (e.g. InitActivity before a platform is
        // set).
        if (TextUtils.isEmpty(screenName)) {
            return;
        }
        // Stored before sending, so getScreenName returns it even when the Firebase call is
        // skipped.
        this.screenName = screenName;
        Bundle params = new Bundle();
        // Both the screen name and the screen class get the same clipped name.
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, clip(screenName));
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, clip(screenName));
        logFirebase(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    /**
     * The screen last sent, or "" before any; payment events use it as their action.
     */
    public String getScreenName() {
        return screenName == null ? "" : screenName;
    }

    /**
     * The content being played, added to the events that follow.
     */
    public void setContentName(String contentName) {
        // The name stays on every later event until it is replaced. Null stops it.
        this.contentName = contentName;
    }

    // ________ EVENTS ________

    public void trackEvent(String category, String action, String label, String value) {
        // The value string is sent as given, not converted to a number.
        send(DEST_DEFAULT, category, action, label, value);
    }

    /**
     * @param destinations DEST_* bits
     * @param value        a number the event carries (0 when none)
     */
    public void sendEvent(int destinations, String category, String action, String label, int value) {
        send(destinations, category, action, label, String.valueOf(value));
    }

    /**
     * An event for a failure; besides the destinations it always leaves a Crashlytics breadcrumb.
     */
    public void trackError(int destinations, String category, String action, String label, int value) {
        // For example, destinations 4 becomes 6, so the event goes to Facebook and also leaves a
        // breadcrumb.
        send(destinations | DEST_CRASHLYTICS, category, action, label, String.valueOf(value));
    }

    private void send(int destinations, String category, String action, String label, String value) {
        // Events without a category are dropped for every destination, because the category is the
        // event name.
        if (TextUtils.isEmpty(category)) {
            return;
        }
        Bundle params = new Bundle();
        params.putString(PARAM_CATEGORY, clip(category));
        // A null action, label or value leaves that key out rather than sending "null".
        if (action != null) {
            params.putString(PARAM_ACTION, clip(action));
        }
        if (label != null) {
            params.putString(PARAM_LABEL, clip(label));
        }
        if (value != null) {
            params.putString(FirebaseAnalytics.Param.VALUE, clip(value));
        }
        if (contentName != null) {
            params.putString(PARAM_CONTENT_NAME, clip(contentName));
        }

        // The mask selects destinations. 3 reaches Firebase and Crashlytics, 4 reaches Facebook
        // only, and 5 reaches Firebase and Facebook.
        if ((destinations & DEST_FIREBASE) != 0) {
            logFirebase(eventName(category), params);
        }
        if ((destinations & DEST_CRASHLYTICS) != 0) {
            try {
                // The breadcrumb uses the unclipped values, and nulls appear as "null". For
                // example: "Player | play | movie | 0".
                FirebaseCrashlytics.getInstance().log(category + " | " + action + " | " + label + " | " + value);
            } catch (RuntimeException e) {
                Log.w(TAG, "Crashlytics unavailable: " + e.getMessage());
            }
        }
        if ((destinations & DEST_FACEBOOK) != 0) {
            Context context = context();
            try {
                if (context != null) {
                    // Facebook receives the same event name and Bundle as Firebase.
                    AppEventsLogger.newLogger(context).logEvent(eventName(category), params);
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "Facebook App Events unavailable: " + e.getMessage());
            }
        }
    }

    private void logFirebase(String name, Bundle params) {
        Context context = context();
        if (context == null) {
            return;
        }
        try {
            FirebaseAnalytics.getInstance(context).logEvent(name, params);
        } catch (RuntimeException e) {
            Log.w(TAG, "Firebase Analytics unavailable: " + e.getMessage());
        }
    }

    /**
     * A null result is checked by every caller before use.
     */
    private static Context context() {
        return App.getInstance();
    }

    /**
     * Firebase event names: letters, digits and underscores, starting with a letter, at most 40
     * characters. For example "Payment Success" becomes "payment_success".
     */
    static String eventName(String category) {
        // For example, "3D Player!" becomes "3d_player_", which starts with a digit and is then
        // prefixed to "e_3d_player_". A blank category such as "  " becomes "e_".
        String name = category.trim().toLowerCase(Locale.US).replaceAll("[^a-z0-9_]+", "_");
        if (name.isEmpty() || !Character.isLetter(name.charAt(0))) {
            name = "e_" + name;
        }
        // Longer names are cut to their first 40 characters, which can also cut into a word.
        return name.length() > MAX_EVENT_NAME ? name.substring(0, MAX_EVENT_NAME) : name;
    }

    private static String clip(String value) {
        // A 150-character value keeps its first 100 characters. A null value would throw, so
        // callers check for null first.
        return value.length() > MAX_PARAM_VALUE ? value.substring(0, MAX_PARAM_VALUE) : value;
    }
}
