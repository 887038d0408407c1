/*
 * Holds the app's session state in one process-wide object. A lazily built singleton loads the
 * user, profile, app config and client info from SharedPreferences once, in its constructor, and
 * then serves them from fields. Tokens, region credentials and flags are read from the preferences
 * on every call. Every setter writes through at once with apply(), so memory and storage agree
 * without a separate save step, and a null value removes the key instead of storing it. Objects go
 * through one Gson instance via readJson and writeJson. ResponseInterceptor reads the tokens and
 * the current profile here and stores a refreshed user back through setUser.
 */
package managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.models.DeepLinkInfo;
import com.ixrerel.blu.android.models.FamilyMember;
import com.ixrerel.blu.android.retrofit.model.AppConfig;
import com.ixrerel.blu.android.retrofit.model.ClientInfo;
import com.ixrerel.blu.android.retrofit.model.Page;
import com.ixrerel.blu.android.retrofitagw.model.User;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The app's session: the signed-in user and its tokens, the selected profile, the client info and
 * app config from the config host, the region credentials (platform, app id and secret) and the
 * small per-device flags and timestamps the screens keep.
 * <p>
 * Everything that must survive a restart is written to the "session" SharedPreferences, objects as
 * JSON; reads come from memory. One-shot values (captcha token, pending deep link, menu controls,
 * the agreement check) live in memory only.
 * <p>
 * Getters of the user, the config, the client info and the profile never return null while the
 * app starts up without them: they return an empty object, so checks such as getUser().isOK() are
 * simply false. Only getCurrentProfile returns null when no profile is selected, because its
 * callers test for it.
 */
public class SessionManager2 {
    /**
     * One preferences file holds every persistent key below, and MODE_PRIVATE keeps it to this
     * app.
     */
    private static final String PREFS_NAME = "session";

    /**
     * The only captcha the app integrates; sent with every gateway request.
     */
    private static final String CAPTCHA_PROVIDER = "arkose";

    /**
     * Storage keys of the session file. Renaming one leaves the value under the old name unread,
     * so the new key reads as its default.
     */
    private static final String KEY_USER = "user";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_PROFILE = "profile";
    private static final String KEY_CHILD_MODE = "child_mode";
    private static final String KEY_APP_CONFIG = "app_config";
    private static final String KEY_CLIENT_INFO = "client_info";
    private static final String KEY_PLATFORM = "platform";
    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_APP_SECRET = "app_secret";
    /**
     * Survives clearSession, together with the region credentials and the last user id.
     */
    private static final String KEY_UNIVERSAL_UNIQUE_ID = "universal_unique_id";
    private static final String KEY_LAST_USER_ID = "last_user_id";
    private static final String KEY_LOGGED_IN = "logged_in";
    private static final String KEY_APP_LAUNCHED = "app_launched";
    private static final String KEY_OFFLINE_QUALITY = "offline_quality";
    private static final String KEY_VIDEO_QUALITY_LABEL = "video_quality_label";
    private static final String KEY_MOBILE_DOWNLOAD_ALLOWED = "mobile_download_allowed";
    private static final String KEY_MOBILE_DATA_CONFIRMED = "mobile_data_confirmed";
    private static final String KEY_DATA_SAVING = "data_saving";
    private static final String KEY_AVOD_INFO_SHOWN_TIME = "avod_info_shown_time";
    private static final String KEY_POPUP_POSTER_SHOWN_TIME = "popup_poster_shown_time";
    private static final String KEY_LAST_HADI_POPUP_TIME = "last_hadi_popup_time";
    private static final String KEY_LAST_NOTIFICATION_POPUP_DATE = "last_notification_popup_date";
    private static final String KEY_NOTIFICATION_SHOWN_TIMES = "notification_shown_times";
    private static final String KEY_MULTI_SCREEN_ONBOARDING_SHOWN = "multi_screen_onboarding_shown";
    private static final String KEY_CONTENT_ONBOARDING_DATE = "content_onboarding_date";
    private static final String KEY_OTP_TIME = "otp_time";
    /** How long a delete-account code can be entered (the countdown's start). */
    private static final long OTP_LIFETIME_MILLIS = 180_000L;
    private static final String KEY_ONE_TRUST_CONSENT_SAVED = "one_trust_consent_saved";
    /**
     * The category name is appended to this prefix, giving one boolean per category. For example,
     * a category "analytics" is stored under category_consent_analytics.
     */
    private static final String KEY_CATEGORY_CONSENT_PREFIX = "category_consent_";

    /**
     * Assigned only by getInstance, under the class lock.
     */
    private static SessionManager2 instance;

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();
    /**
     * Created per process and never persisted, so each cold start reports a new id.
     */
    private final String sessionId = UUID.randomUUID().toString();

    /**
     * Cached copies of the stored JSON values. Null means absent, and the getters below substitute
     * empty objects where they promise non-null.
     */
    private User user;
    private FamilyMember profile;
    private AppConfig appConfig;
    private ClientInfo clientInfo;
    /**
     * Loaded lazily by getNotificationShownTimes rather than in the constructor.
     */
    private Map<String, Long> notificationShownTimes;

    /**
     * Memory-only values, lost when the process ends. clearSession drops the token and the deep
     * link but leaves the page controls and the contract flag.
     */
    private String arkoseToken;
    private DeepLinkInfo deepLinkInfo;
    private ArrayList<Page.Data.Model.Control> pageControls;
    /**
     * Starts true on every process start, so the agreement check comes back after each restart.
     */
    private boolean contractPopupEnabled = true;

    private SessionManager2(Context context) {
        // getApplicationContext keeps this long-lived singleton from holding a shorter-lived
        // context.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Each read happens once, here. A value that fails to parse comes back null and its key is
        // removed, so a later getter falls back to an empty object.
        user = readJson(KEY_USER, User.class);
        profile = readJson(KEY_PROFILE, FamilyMember.class);
        appConfig = readJson(KEY_APP_CONFIG, AppConfig.class);
        clientInfo = readJson(KEY_CLIENT_INFO, ClientInfo.class);
    }

    /**
     * Built on first use from the application context, so App.onCreate must have set its instance.
     */
    public static synchronized SessionManager2 getInstance() {
        if (instance == null) {
            instance = new SessionManager2(App.getInstance());
        }

        return instance;
    }

    // ________ STORAGE ________

    private <T> T readJson(String key, Type type) {
        String json = preferences.getString(key, null);

        // A missing key skips Gson entirely and reads as absent.
        if (json == null) {
            return null;
        }

        // A value that no longer parses (for example after a model change) counts as absent.
        try {
            // The Type parameter lets callers pass generic types such as the notification map's
            // TypeToken, not only plain classes.
            return gson.fromJson(json, type);
        } catch (RuntimeException e) {
            // apply() updates the in-memory preferences at once, so the next read of this key
            // already finds it gone.
            preferences.edit().remove(key).apply();
            return null;
        }
    }

    private void writeJson(String key, Object value) {
        // Removing the key on null means readJson later returns null directly instead of parsing a
        // stored JSON null.
        if (value == null) {
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putString(key, gson.toJson(value)).apply();
        }
    }

    private void putString(String key, String value) {
        if (value == null) {
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putString(key, value).apply();
        }
    }

    private void putBoolean(String key, boolean value) {
        // Each helper commits its own one-key edit. apply() writes to disk asynchronously, but the
        // getters see the value at once.
        preferences.edit().putBoolean(key, value).apply();
    }

    private void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    // ________ USER AND TOKENS ________

    /**
     * Stores the user. Responses that carry tokens (login, token refresh, profile switch) replace
     * the stored tokens; a user without tokens (for example the profile endpoint) keeps them.
     */
    public void setUser(User user) {
        // Example: a login stores access token A and refresh token R. A later profile fetch with
        // empty tokens leaves A and R in place. A refresh answer carrying access token B and no
        // refresh token replaces only A.
        this.user = user;

        // setUser(null) removes only the user JSON; the token keys stay until clearSession.
        if (user != null) {
            if (!TextUtils.isEmpty(user.getAccessToken())) {
                putString(KEY_ACCESS_TOKEN, user.getAccessToken());
            }

            if (!TextUtils.isEmpty(user.getRefreshToken())) {
                putString(KEY_REFRESH_TOKEN, user.getRefreshToken());
            }
        }

        // The JSON copy also contains whatever tokens the user object carries, but getAccessToken
        // and getRefreshToken read only their own keys.
        writeJson(KEY_USER, user);
    }

    /**
     * Never null: an empty user (isOK() false) while nobody is signed in.
     */
    public User getUser() {
        // Returns a new empty User on every call while signed out, so changes made to it are not
        // kept.
        return user != null ? user : new User();
    }

    /**
     * True while a user is signed in.
     */
    public boolean isOK() {
        return getUser().isOK();
    }

    public String getUserID() {
        return getUser().getUserID();
    }

    /**
     * The A/B group the gateway put the user in is the user's segment; null when signed out.
     */
    public String getAbVariant() {
        // Reads the field directly, so it returns null rather than the segment of an empty User.
        return user != null ? user.getSegment() : null;
    }

    public String getAccessToken() {
        // Read from storage, not from the user object, so the tokens outlive a user stored without
        // them.
        return preferences.getString(KEY_ACCESS_TOKEN, null);
    }

    public String getRefreshToken() {
        return preferences.getString(KEY_REFRESH_TOKEN, null);
    }

    /**
     * Identifies this run of the app to the token refresh endpoint; a new id on every start.
     */
    public String getSessionId() {
        return sessionId;
    }

    public void setLoggedIn(boolean loggedIn) {
        putBoolean(KEY_LOGGED_IN, loggedIn);
    }

    /**
     * The id of the last user who signed in on this device. It outlives clearSession.
     */
    public void setLastUserId(String userId) {
        // Null removes the key.
        putString(KEY_LAST_USER_ID, userId);
    }

    /**
     * Signs out: drops the user, its tokens, the selected profile and every value tied to them.
     * The region credentials, client info, app config, device id, last user id and the device
     * settings (download and quality choices, consents) stay.
     */
    public void clearSession() {
        // The in-memory fields are cleared first, then one batched edit removes the stored keys.
        user = null;
        profile = null;
        arkoseToken = null;
        deepLinkInfo = null;

        // A single editor and a single apply, so the user, its tokens and the profile disappear
        // together for any reader.
        preferences.edit()
                .remove(KEY_USER)
                .remove(KEY_ACCESS_TOKEN)
                .remove(KEY_REFRESH_TOKEN)
                .remove(KEY_PROFILE)
                .remove(KEY_CHILD_MODE)
                .remove(KEY_LOGGED_IN)
                .remove(KEY_OTP_TIME)
                .apply();
    }

    // ________ CAPTCHA ________

    /**
     * The Arkose result for the next login, registration or password reset request.
     */
    public void setArkoseToken(String arkoseToken) {
        // Memory only: it is lost on restart and dropped by clearSession.
        this.arkoseToken = arkoseToken;
    }

    public String getArkoseToken() {
        return arkoseToken;
    }

    public String getCaptchaProvider() {
        return CAPTCHA_PROVIDER;
    }

    // ________ PROFILE ________

    public void setProfile(FamilyMember profile) {
        this.profile = profile;
        // setProfile(null) removes the stored profile; clearProfile relies on this.
        writeJson(KEY_PROFILE, profile);
    }

    /**
     * Never null: an empty profile (null id) when none is selected.
     */
    public FamilyMember getProfile() {
        // A new empty object on every call. Callers that must distinguish "no profile" use
        // getCurrentProfile or hasSelectedProfile instead.
        return profile != null ? profile : new FamilyMember();
    }

    /**
     * Null when no profile is selected.
     */
    public FamilyMember getCurrentProfile() {
        return profile;
    }

    public boolean hasSelectedProfile() {
        return profile != null;
    }

    public void clearProfile() {
        setProfile(null);
    }

    /**
     * Drops the profile and what belongs to it (child mode), before another profile is stored.
     */
    public void clearProfileState() {
        // The profile is cleared first, then child mode is stored as false rather than removed.
        clearProfile();
        setChildMode(false);
    }

    public void setChildMode(boolean childMode) {
        putBoolean(KEY_CHILD_MODE, childMode);
    }

    public boolean isChildProfileEnabled() {
        // Defaults to false when never set or after clearSession has removed the key.
        return preferences.getBoolean(KEY_CHILD_MODE, false);
    }

    // ________ CONFIG AND CLIENT INFO ________

    /**
     * Stored by the config client once the config host answers.
     */
    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
        // Replaces any cached empty config. Null removes the stored copy, and getConfig then
        // creates an empty one again.
        writeJson(KEY_APP_CONFIG, appConfig);
    }

    /**
     * Never null: an empty config until the config host has answered once.
     */
    public AppConfig getConfig() {
        // Unlike getUser, the empty config is cached in the field, so all callers share one
        // instance until setAppConfig replaces it. It is never written to storage.
        if (appConfig == null) {
            appConfig = new AppConfig();
        }

        return appConfig;
    }

    public void setClientInfo(ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
        writeJson(KEY_CLIENT_INFO, clientInfo);
    }

    /**
     * Never null: an empty client info (no region) until the config host has answered once.
     */
    public ClientInfo getClientInfo() {
        // Cached like the empty config, and never stored.
        if (clientInfo == null) {
            clientInfo = new ClientInfo();
        }

        return clientInfo;
    }

    /**
     * Same as getClientInfo; the name the player controls use.
     */
    public ClientInfo getGeoInfo() {
        return getClientInfo();
    }

    /**
     * Consent is off when the config has no consent section.
     */
    public boolean isOneTrustDisabled() {
        // Before the first config answer the empty config is used, so consent counts as disabled.
        return getConfig().getOneTrustConfig() == null;
    }

    // ________ REGION CREDENTIALS ________

    public void setPlatform(String platform) {
        // Null removes the key. Each of these getters returns null when its value was never set.
        putString(KEY_PLATFORM, platform);
    }

    public String getPlatform() {
        return preferences.getString(KEY_PLATFORM, null);
    }

    public void setAppId(String appId) {
        putString(KEY_APP_ID, appId);
    }

    public String getAppId() {
        return preferences.getString(KEY_APP_ID, null);
    }

    public void setAppSecret(String appSecret) {
        putString(KEY_APP_SECRET, appSecret);
    }

    public String getAppSecret() {
        return preferences.getString(KEY_APP_SECRET, null);
    }

    public void setUniversalUniqueId(String universalUniqueId) {
        putString(KEY_UNIVERSAL_UNIQUE_ID, universalUniqueId);
    }

    public String getUniversalUniqueId() {
        return preferences.getString(KEY_UNIVERSAL_UNIQUE_ID, null);
    }

    public void setAppLaunched(boolean appLaunched) {
        putBoolean(KEY_APP_LAUNCHED, appLaunched);
    }

    // ________ MENU AND NAVIGATION ________

    public void setPageControls(ArrayList<Page.Data.Model.Control> pageControls) {
        // Kept by reference and in memory only, so the menu must be loaded again after a restart.
        this.pageControls = pageControls;
    }

    /**
     * Never null: empty until the menu has been loaded.
     */
    public ArrayList<Page.Data.Model.Control> getPageControls() {
        // The empty list is cached, so items added to it by a caller stay until setPageControls
        // replaces it.
        if (pageControls == null) {
            pageControls = new ArrayList<>();
        }

        return pageControls;
    }

    /**
     * A deep link waiting for the profile choice; null when none.
     */
    public void setDeepLinkInfo(DeepLinkInfo deepLinkInfo) {
        this.deepLinkInfo = deepLinkInfo;
    }

    public DeepLinkInfo getDeepLinkInfo() {
        return deepLinkInfo;
    }

    public void clearDeepLinkInfo() {
        deepLinkInfo = null;
    }

    /**
     * The bottom navigation is hidden for child profiles.
     */
    public boolean isBottomNavigationHidden() {
        // Follows the stored child mode flag directly; there is no separate navigation setting.
        return isChildProfileEnabled();
    }

    /**
     * The content the player has open, kept by the application.
     */
    public String getCurrentContentId() {
        // Delegates to App; nothing is stored here.
        return App.getInstance().getContentId();
    }

    // ________ AGREEMENTS AND CONSENT ________

    /**
     * The agreement check runs once per app start until the user closes the contract popup.
     */
    public void setContractPopupEnabled(boolean enabled) {
        contractPopupEnabled = enabled;
    }

    public boolean isAgreementCheckRequired() {
        return contractPopupEnabled;
    }

    public void onConsentUpdated() {
        putBoolean(KEY_ONE_TRUST_CONSENT_SAVED, true);
    }

    public boolean isOneTrustConsentSaved() {
        return preferences.getBoolean(KEY_ONE_TRUST_CONSENT_SAVED, false);
    }

    public void setCategoryConsent(String categoryName, boolean consentGiven) {
        putBoolean(KEY_CATEGORY_CONSENT_PREFIX + categoryName, consentGiven);
    }

    public boolean isCategoryConsentGiven(String categoryName) {
        // A category that was never set counts as not consented.
        return preferences.getBoolean(KEY_CATEGORY_CONSENT_PREFIX + categoryName, false);
    }

    // ________ DOWNLOADS AND PLAYBACK ________

    /**
     * Null means the quality is asked for on every download.
     */
    public void setOfflineQuality(String offlineQuality) {
        // Null removes the key, so getOfflineQuality returns null again afterwards.
        putString(KEY_OFFLINE_QUALITY, offlineQuality);
    }

    public String getOfflineQuality() {
        return preferences.getString(KEY_OFFLINE_QUALITY, null);
    }

    /**
     * The quality the download dialog's "remember" keeps is the offline settings' quality.
     */
    public void savePreferredQuality(String preferredQuality) {
        // Uses the same key as the settings, so the dialog and the settings screen always see one
        // value.
        setOfflineQuality(preferredQuality);
    }

    public String getPreferredQuality() {
        return getOfflineQuality();
    }

    /**
     * The label of the video quality chosen in the player; empty for automatic.
     */
    public void setLabel(String label) {
        // An empty label is stored as an empty string; only null removes the key.
        putString(KEY_VIDEO_QUALITY_LABEL, label);
    }

    /**
     * Downloads run on Wi-Fi only until the user allows mobile data.
     */
    public void setMobileDownloadAllowed(boolean allowed) {
        putBoolean(KEY_MOBILE_DOWNLOAD_ALLOWED, allowed);
    }

    public boolean isMobileDownloadAllowed() {
        return preferences.getBoolean(KEY_MOBILE_DOWNLOAD_ALLOWED, false);
    }

    public void setMobileDataConfirmed(boolean confirmed) {
        putBoolean(KEY_MOBILE_DATA_CONFIRMED, confirmed);
    }

    public boolean isMobileDataConfirmed() {
        return preferences.getBoolean(KEY_MOBILE_DATA_CONFIRMED, false);
    }

    /**
     * The data saving setting of the player: playback quality is limited while it is on.
     */
    public boolean isSavingEnabled() {
        // Defaults to false when the key was never written.
        return preferences.getBoolean(KEY_DATA_SAVING, false);
    }

    /**
     * Same as isSavingEnabled; the name the player controls use.
     */
    public boolean isLowDataMode() {
        return isSavingEnabled();
    }

    // ________ POPUPS AND ONBOARDING ________

    public void setAvodInfoShownTime(long time) {
        putLong(KEY_AVOD_INFO_SHOWN_TIME, time);
    }

    public long getAvodInfoShownTime() {
        // Returns 0 when nothing has been stored.
        return preferences.getLong(KEY_AVOD_INFO_SHOWN_TIME, 0L);
    }

    public void setPopUpPosterShownTime(long time) {
        putLong(KEY_POPUP_POSTER_SHOWN_TIME, time);
    }

    public long getPopUpPosterShownTime() {
        return preferences.getLong(KEY_POPUP_POSTER_SHOWN_TIME, 0L);
    }

    public void setLastHadiPopupTime(long time) {
        putLong(KEY_LAST_HADI_POPUP_TIME, time);
    }

    public long getLastHadiPopupTime() {
        return preferences.getLong(KEY_LAST_HADI_POPUP_TIME, 0L);
    }

    public void setLastNotificationPopupDate(String date) {
        putString(KEY_LAST_NOTIFICATION_POPUP_DATE, date);
    }

    public String getLastNotificationPopupDate() {
        return preferences.getString(KEY_LAST_NOTIFICATION_POPUP_DATE, null);
    }

    /**
     * Notification type to the start of the day it was last shown.
     */
    public void setNotificationShownTimes(Map<String, Long> shownTimes) {
        notificationShownTimes = shownTimes;
        // The given map becomes the cached one. Null removes the stored copy, and the next get
        // starts a new empty map.
        writeJson(KEY_NOTIFICATION_SHOWN_TIMES, shownTimes);
    }

    /**
     * Never null; the returned map is the session's own, so changes to it are kept in memory until
     * the next setNotificationShownTimes.
     */
    public Map<String, Long> getNotificationShownTimes() {
        // Storage is read only while the field is null. The second null check covers the case
        // where nothing parsable was stored.
        if (notificationShownTimes == null) {
            // The TypeToken keeps the Long value type, so Gson builds Long values rather than the
            // Double it would use for untyped numbers.
            notificationShownTimes = readJson(KEY_NOTIFICATION_SHOWN_TIMES, new TypeToken<HashMap<String, Long>>() {
            }.getType());
        }

        if (notificationShownTimes == null) {
            notificationShownTimes = new HashMap<>();
        }

        // The same map on every call until setNotificationShownTimes replaces it.
        return notificationShownTimes;
    }

    public void setOnboardingShown(boolean shown) {
        putBoolean(KEY_MULTI_SCREEN_ONBOARDING_SHOWN, shown);
    }

    public boolean isMultiScreenOnboardingShown() {
        return preferences.getBoolean(KEY_MULTI_SCREEN_ONBOARDING_SHOWN, false);
    }

    /**
     * Records when the content onboarding was shown, so it is shown once.
     */
    public void a0(Date date) {
        // Stored as epoch milliseconds. A null date throws a NullPointerException here.
        putLong(KEY_CONTENT_ONBOARDING_DATE, date.getTime());
    }

    /**
     * The date the content onboarding was shown; null while it has not been shown.
     */
    public Date getOnboardingContents() {
        // -1 is the missing marker, so any stored negative time reads as "not shown". A stored 0
        // (the epoch) still reads as a date.
        long time = preferences.getLong(KEY_CONTENT_ONBOARDING_DATE, -1L);
        return time < 0 ? null : new Date(time);
    }

    // ________ ACCOUNT FLOWS ________

    /**
     * Milliseconds left before a new account deletion code may be asked for; -1 when no code is
     * pending.
     */
    public void setOtpTime(long time) {
        // Written as given. clearSession removes it.
        putLong(KEY_OTP_TIME, time);
    }

    /** The time left on the delete-account code's countdown; the whole lifetime when none is running (-1). */
    public long getOtpRemainingTime() {
        long remaining = preferences.getLong(KEY_OTP_TIME, -1L);
        // Example: a stored 45_000 returns 45_000. A stored 0, -1 or missing value returns
        // 180_000, the full lifetime.
        return remaining > 0 ? remaining : OTP_LIFETIME_MILLIS;
    }

    /**
     * The product type of the payment in progress. No flow picks another product type yet, so
     * this is null, which the payment screens read as a subscription.
     */
    public String getProductType() {
        return null;
    }
}
