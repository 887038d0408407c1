/*
 * Keeps the older generation's state in one private SharedPreferences file. Objects such as the
 * user and the app config are stored as Gson JSON through readJson and writeJson, simple values
 * directly, and each write is applied asynchronously. Reads of the user, the app config and the
 * token fall back to an empty user or SessionManager2 values, so callers get a value when this
 * store has none. resetIfUserChanged, called with the signing-in user's id, wipes the per-user
 * keys when that id differs from the last one; the menu list lives only in memory.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.google.gson.Gson;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.model.AppConfig;
import com.ixrerel.blu.android.retrofit.model.Page;
import com.ixrerel.blu.android.retrofit.model.User;

import java.util.ArrayList;

import managers.SessionManager2;

/**
 * The preference store of the older app generation (SharedPreferences "app_preferences"): the
 * signed-in user and the app config of the old API (stored as JSON by ApiCalls), the player
 * preferences, and the payment and content values the older screens keep between steps. It is
 * separate from the current session (managers.SessionManager2).
 */
public class AppPreferences {
    private static final String PREFS_NAME = "app_preferences";

    private static final String KEY_USER = "user";
    private static final String KEY_APP_CONFIG = "app_config";
    private static final String KEY_LAST_USER_ID = "last_user_id";
    private static final String KEY_PLAYER_QUALITY_LIMIT = "player_quality_limit";
    private static final String KEY_PLAYER_AUDIO_LANGUAGE = "player_selected_audio_language";
    private static final String KEY_PLAYER_TEXT_LANGUAGE = "player_selected_text_language";
    private static final String KEY_CONTENT_ID = "content_id";
    private static final String KEY_CONTENT_TITLE = "content_title";
    private static final String KEY_MOBILE_PHONE = "mobile_phone";
    private static final String KEY_PAYMENT_START_DATE = "payment_start_date";
    private static final String KEY_PAYMENT_COUNTER = "payment_counter";

    /** Values that belong to one user; resetIfUserChanged clears them for another user. */
    private static final String[] USER_KEYS = {KEY_PLAYER_QUALITY_LIMIT, KEY_PLAYER_AUDIO_LANGUAGE,
            KEY_PLAYER_TEXT_LANGUAGE, KEY_CONTENT_ID, KEY_CONTENT_TITLE, KEY_MOBILE_PHONE,
            KEY_PAYMENT_START_DATE, KEY_PAYMENT_COUNTER};

    private static AppPreferences instance;

    private final Context context;
    private final SharedPreferences preferences;
    /**
     * One Gson instance serves all JSON values, so a change to the User or AppConfig fields
     * changes how stored JSON maps back.
     */
    private final Gson gson = new Gson();

    /** The menu controls of the last menu page; kept for the running app only. */
    private ArrayList<Page.Data.Model.Control> menuList = new ArrayList<>();

    private AppPreferences(Context context) {
        this.context = context.getApplicationContext();
        // The file is opened once, in private mode, and shared by every getter and setter of the
        // singleton.
        this.preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Built on first use from the application context, so App.onCreate must have run.
     */
    public static synchronized AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences(App.getInstance());
        }
        return instance;
    }

    /**
     * Returns null both for a missing key and for JSON that fails to parse. In the second case the
     * key is removed, so the failure does not repeat on the next read.
     */
    private <T> T readJson(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (RuntimeException e) {
            // A value that no longer parses counts as absent.
            preferences.edit().remove(key).apply();
            return null;
        }
    }

    /**
     * Null removes the key instead of storing the JSON text "null", so readJson then sees the
     * value as absent.
     */
    private void writeJson(String key, Object value) {
        if (value == null) {
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putString(key, gson.toJson(value)).apply();
        }
    }

    // ________ USER AND CONFIG ________

    /**
     * The stored user; without one, an empty user whose isOK() is false (signed out).
     */
    public User getUser() {
        User user = readJson(KEY_USER, User.class);
        // Never returns null, so callers can chain getUser().getX() without a null check.
        return user != null ? user : new User();
    }

    public void setUser(User user) {
        writeJson(KEY_USER, user);
    }

    /**
     * The stored app config; without one, the current session's (the same config host's answer).
     */
    public AppConfig getAppConfig() {
        AppConfig appConfig = readJson(KEY_APP_CONFIG, AppConfig.class);
        // Falls back to the session's config only when no parsed config is stored; a corrupt
        // stored value also ends up on this path.
        return appConfig != null ? appConfig : SessionManager2.getInstance().getConfig();
    }

    public void setAppConfig(AppConfig appConfig) {
        writeJson(KEY_APP_CONFIG, appConfig);
    }

    /** The access token of the stored user, else the current session's; null when signed out. */
    public String getAccessToken2() {
        // Reads the stored user twice; the session token is used only when the stored user has no
        // token.
        return getUser().getAccessToken() != null ? getUser().getAccessToken() : SessionManager2.getInstance().getAccessToken();
    }

    /**
     * The platform name sent to the services: the tablet one on large and extra-large screens,
     * the phone one otherwise.
     */
    public String getPlatform() {
        // screenLayout packs several fields, and the mask keeps only the size class; a large
        // tablet, for example, yields SCREENLAYOUT_SIZE_LARGE.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Small, normal and undefined sizes all take the phone platform.
        boolean tablet = size == Configuration.SCREENLAYOUT_SIZE_LARGE || size == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        return tablet ? App.getInstance().getBluTabletPlatform() : App.getInstance().getBluPhonePlatform();
    }

    /**
     * Clears the values of the previous user when another user signs in, and remembers userId.
     */
    public void resetIfUserChanged(String userId) {
        // Null on the first sign-in ever, in which case nothing is cleared.
        String lastUserId = preferences.getString(KEY_LAST_USER_ID, null);
        SharedPreferences.Editor editor = preferences.edit();
        // Only a different, known previous id clears values; the same user signing in again keeps
        // the player and payment values. E.g. with last id "a" and new id "b", all eight USER_KEYS
        // are removed and then "b" is stored.
        if (lastUserId != null && !lastUserId.equals(userId)) {
            for (String key : USER_KEYS) {
                editor.remove(key);
            }
        }
        // The removals and the new id are applied together in one batch from the same editor.
        editor.putString(KEY_LAST_USER_ID, userId).apply();
    }

    // ________ MENU ________

    public ArrayList<Page.Data.Model.Control> getMenuList() {
        return menuList;
    }

    public void setMenuList(ArrayList<Page.Data.Model.Control> menuList) {
        // Null is stored as an empty list, so getMenuList never returns null.
        this.menuList = menuList != null ? menuList : new ArrayList<Page.Data.Model.Control>();
    }

    // ________ PLAYER ________

    public boolean isPlayerQualityLimit() {
        // Defaults to false when the value was never set or a user change cleared it.
        return preferences.getBoolean(KEY_PLAYER_QUALITY_LIMIT, false);
    }

    public void setPlayerQualityLimit(boolean playerQualityLimit) {
        preferences.edit().putBoolean(KEY_PLAYER_QUALITY_LIMIT, playerQualityLimit).apply();
    }

    public String getPlayerSelectedAudioLanguage() {
        // Null when no language was chosen or a user change cleared it.
        return preferences.getString(KEY_PLAYER_AUDIO_LANGUAGE, null);
    }

    public String getPlayerSelectedTextLanguage() {
        return preferences.getString(KEY_PLAYER_TEXT_LANGUAGE, null);
    }

    // ________ CONTENT AND PAYMENT ________

    public void setContentId(String contentId) {
        preferences.edit().putString(KEY_CONTENT_ID, contentId).apply();
    }

    public void setContentTitle(String contentTitle) {
        preferences.edit().putString(KEY_CONTENT_TITLE, contentTitle).apply();
    }

    public void setMobilePhone(String mobilePhone) {
        preferences.edit().putString(KEY_MOBILE_PHONE, mobilePhone).apply();
    }

    /** When the pending payment was started (milliseconds; 0 when there is none). */
    public void setPaymentStartDate(long paymentStartDate) {
        // Both payment values are cleared by resetIfUserChanged when another user signs in.
        preferences.edit().putLong(KEY_PAYMENT_START_DATE, paymentStartDate).apply();
    }

    /** The counter of the pending payment, as its create-services answer gave it. */
    public void setPaymentCounter(int paymentCounter) {
        preferences.edit().putInt(KEY_PAYMENT_COUNTER, paymentCounter).apply();
    }
}
