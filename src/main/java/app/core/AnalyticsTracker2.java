/*
 * Wraps managers.AnalyticsTracker for the older screens. A lazily built singleton keeps the
 * application context so it can resolve event names from resources. init copies the stored user id
 * into the tracker, and onPlayerFinish forwards a player-finish event.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;

import com.ixrerel.blu.android.R;

import managers.AnalyticsTracker;

/**
 * The analytics front of the older screens, bound to the application context. init is called
 * when the home page is up and puts the analytics on the signed-in user of AppPreferences;
 * onPlayerFinish reports that the player was closed, with the content and the user.
 */
public class AnalyticsTracker2 {

    private static AnalyticsTracker2 instance;

    private final Context context;

    private AnalyticsTracker2(Context context) {
        // The application context, not the caller's, is kept so that this long-lived singleton
        // does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized AnalyticsTracker2 getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker2(context);
        }
        return instance;
    }

    /**
     * A signed-out user (no user id) leaves the analytics user as it is.
     */
    public void init() {
        String userId = AppPreferences.getInstance().getUser() != null
                ? AppPreferences.getInstance().getUser().getUserID() : null;
        if (!TextUtils.isEmpty(userId)) {
            AnalyticsTracker.getInstance().setUserId(userId);
        }
    }

    public void onPlayerFinish(String contentId, String userId) {
        // The event name comes from the string resource, and the last argument is passed as null.
        AnalyticsTracker.getInstance().trackEvent(context.getString(R.string.action_player_finish), contentId, userId, null);
    }
}
