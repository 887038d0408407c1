/*
 * Acts as the process-wide Application: onCreate starts the crash, attribution, analytics, push,
 * stats and user-history SDKs, and getInstance then exposes the same object to the rest of the
 * app. Credentials come from native getters in native-lib. configureRegionCredentials picks one
 * set by client region and screen size, writes it into SessionManager2 and patches the application
 * id in both stats bases. A connectivity receiver registered in onCreate uploads queued viewing
 * history whenever the network returns. Screens and the player share in-memory content lists
 * through the setters and getters here, and restartToActivity clears them. URLs open through
 * openUrl, which tries an external handler first and falls back to a Custom Tab.
 */
package com.ixrerel.blu.android.application;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDexApplication;

import lorravia.statsv3.LorraViaStats;
import lorravia.statsv3.connection.StatsHeader;
import lorravia.userhistory.LorraViaUserHistory;
import lorravia.userhistory.connection.callback.Callback;
import lorravia.userhistory.connection.response.Response;
import lorravia.userhistory.model.collect.EpisodeBulk;
import lorravia.userhistory.model.collect.MovieBulk;

import app.core.ConsentHandler;
import app.core.ContentCache;
import app.core.LandingPageManager;
import app.core.LocaleHelper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.oaid.AdjustOaid;
import com.brivolor.exoplayer.services.ContentDownloadService;
import com.telnenix.sdk.Telnenix;
import com.telnenix.sdk.domain.tag.model.TagItem;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.enums.OneTrustConsentStatusType;
import com.ixrerel.blu.android.managers.deeplink.DeepLinkManager;
import com.ixrerel.blu.android.retrofit.model.AppConfig;
import com.ixrerel.blu.android.retrofit.model.Content;
import com.ixrerel.blu.android.retrofit.model.OneTrustCategory;
import com.ixrerel.blu.android.retrofit.model.Page;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.huawei.agconnect.crash.AGConnectCrash;
import com.huawei.hms.analytics.HiAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import app.download.DownloadHelper2;
import app.download.DownloadTracker;

import app.base.BaseActivity;

import receivers.ConnectivityReceiver;

import managers.AnalyticsTracker;
import managers.SessionManager2;

import app.offline2.OfflineDatabase;

import app.features.AppFeature;
import store.StoreDetector;

public class App extends MultiDexApplication {
    private DownloadManager downloadManager;
    /**
     * Holds the DownloadTracker last fetched by getPlatformConfig. It is replaced on every call
     * rather than created once.
     */
    private DownloadTracker platformConfig;
    /**
     * Random per process, set in onCreate before initLorraViaStats copies it into both stats
     * bases, so every stats event of one run carries the same value.
     */
    private String applicationSessionId;
    private ConnectivityReceiver connectivityReceiver;
    public String safeUrlChars = "@#&=*+-_.^,:!?()/~'%";
    private boolean active;
    private String contentId;
    /**
     * Written by filterAirContent and set to null by restartToActivity, so getAirContentMap can
     * return null before the first filter or after a restart.
     */
    private NavigableMap<Integer, ArrayList<Content>> airContentMap;
    private ArrayList<Content> contentList;
    /**
     * Assigned at the start of onCreate. Before that, getInstance returns null, as do the helpers
     * that read it (initHiAnalytics, getAndroidId, getStatusBarHeight).
     */
    private static App instance;
    private String userAgent;
    /**
     * Captured once in onCreate and compared with the configured minimum in isOsBelowMinimum.
     */
    private int sdkInt;
    private AppCompatActivity currentActivity;
    private boolean loading;

    static {
        // Runs when the class is first loaded, so every native getter below can resolve. If the
        // library cannot be loaded, App fails to initialize and the process cannot start.
        System.loadLibrary("native-lib");
    }

    /**
     * Uploads the episode entries queued in OfflineDatabase. The upload is asynchronous, and
     * entries leave the database only after the server reports success.
     */
    private void syncEpisodeBulk() {
        EpisodeBulk episodeBulk = OfflineDatabase.getInstance().getEpisodeBulk();

        if (!episodeBulk.getEpisodeBulkEntities().isEmpty()) {

            episodeBulk.collectEpisodeBulk(new Callback() {
                @Override
                public void onSuccess(String json) {
                    // Deletes just the entries that were sent in this batch, so anything queued
                    // during the upload stays for the next pass.
                    OfflineDatabase.getInstance().deleteEpisodes(episodeBulk);

                    // When the batch held exactly 20 entries, the method runs again to fetch and
                    // send the next batch. A smaller batch ends the chain.
                    if (episodeBulk.getEpisodeBulkEntities().size() == 20) {
                        syncEpisodeBulk();
                    }
                }

                // Failed uploads are ignored and nothing is deleted, so the same entries are sent
                // again on the next sync, for example after the next network change.
                @Override
                public void onError(Response error) {
                }


            });
        }
    }

    /**
     * Starts the episode and movie uploads one after the other without waiting. Each has its own
     * callback, so either can succeed while the other fails.
     */
    private void syncUserHistory() {
        syncEpisodeBulk();
        syncMovieBulk();
    }

    /**
     * Same flow as syncEpisodeBulk for movies: read the queue, upload, delete on success, repeat
     * while a batch had exactly 20 entries.
     */
    private void syncMovieBulk() {
        MovieBulk movieBulk = OfflineDatabase.getInstance().getMovieBulk();

        if (!movieBulk.getMovieBulkEntities().isEmpty()) {
            movieBulk.collectMovieBulk(new Callback() {
                @Override
                public void onSuccess(String json) {
                    OfflineDatabase.getInstance().deleteMovies(movieBulk);

                    if (movieBulk.getMovieBulkEntities().size() == 20) {
                        syncMovieBulk();
                    }
                }

                @Override
                public void onError(Response response) {

                }
            });
        }
    }

    /**
     * Returns null when there is no ConnectivityManager or no active network. isNetworkConnected
     * and getNetworkType both treat null as offline.
     */
    private NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        return connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
    }

    private void startContentDownloadService() {
        // The download service is started only for a user whose session reports isOK, so guests
        // never start it.
        if (SessionManager2.getInstance().getUser().isOK()) {
            try {
                DownloadService.start(this, ContentDownloadService.class);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps only the size bits of screenLayout, giving SMALL, NORMAL, LARGE, XLARGE or UNDEFINED.
     * isTablet and configureRegionCredentials both split LARGE and XLARGE from the rest.
     */
    private int getScreenSizeLayout() {
        return getInstance().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    private void initAdjust() {
        // Always configured for the production environment, with the token read from native-lib.
        com.adjust.sdk.AdjustConfig config = new com.adjust.sdk.AdjustConfig(this, getAdjustAppToken(), com.adjust.sdk.AdjustConfig.ENVIRONMENT_PRODUCTION);
        // OAID reading is enabled before initSdk so the SDK can use it from its first session.
        AdjustOaid.readOaid(this);

        // The deferred deep link is passed to onAdjustDeeplink. Its false result tells the SDK not
        // to open the link itself.
        config.setOnDeferredDeeplinkResponseListener(deeplink -> {
            return onAdjustDeeplink(deeplink);
        });

        Adjust.initSdk(config);
    }

    /**
     * Keeps an existing id. Only an empty or missing one is replaced with a random UUID, so the
     * value survives restarts as long as the session manager keeps it.
     */
    private void ensureUniversalId() {
        if (TextUtils.isEmpty(SessionManager2.getInstance().getUniversalUniqueId())) {
            SessionManager2.getInstance().setUniversalUniqueId(UUID.randomUUID().toString());
        }
    }

    private void initLorraViaStats() {
        LorraViaStats.with(this);
        // the player's stats v2 library, from its own manifest URL
        lorravia.stats.LorraViaStats.with(this);
        updateStatsUser();
    }

    /**
     * Copies the session user into the stats header and base.
     */
    private void updateStatsUser() {
        // A signed-in user gets a header carrying the access token, and any other state clears the
        // header to null.
        if (SessionManager2.getInstance().getUser().isOK()) {
            LorraViaStats.getInstance().setHeader(new StatsHeader.Builder()
                    .setAuthToken(SessionManager2.getInstance().getAccessToken())
                    .build());
        } else {
            LorraViaStats.getInstance().setHeader(null);
        }

        // The v3 base gets the platform as application id and the ids of the session user and
        // profile. An empty or null user or profile id becomes "" instead.
        new lorravia.statsv3.model.Base.BaseBuilder()
                .setApplicationId(SessionManager2.getInstance().getPlatform())
                .setApplicationSessionId(applicationSessionId)
                .setApplicationVersion(getVersionName())
                .setDeviceId(getAndroidId())
                .setUserId(!TextUtils.isEmpty(SessionManager2.getInstance().getUser().getUserID()) ? SessionManager2.getInstance().getUser().getUserID() : "")
                .setProfileId(!TextUtils.isEmpty(SessionManager2.getInstance().getProfile().getId()) ? SessionManager2.getInstance().getProfile().getId() : "")
                .setUniversalUniqueId(SessionManager2.getInstance().getUniversalUniqueId())
                .build();
        // The v2 base gets the same fields as the v3 base except the profile id.
        new lorravia.stats.model.Base.BaseBuilder()
                .setApplicationId(SessionManager2.getInstance().getPlatform())
                .setApplicationSessionId(applicationSessionId)
                .setApplicationVersion(getVersionName())
                .setDeviceId(getAndroidId())
                .setUserId(!TextUtils.isEmpty(SessionManager2.getInstance().getUser().getUserID()) ? SessionManager2.getInstance().getUser().getUserID() : "")
                .setUniversalUniqueId(SessionManager2.getInstance().getUniversalUniqueId())
                .build();
    }

    private void initTelnenix() {
        // The Firebase and Huawei integration keys come from native-lib. Both are passed on every
        // start, whichever store the device uses.
        com.telnenix.sdk.Telnenix.INSTANCE.init(
                this,
                getTelnenixFirebaseIntegrationKey(),
                getTelnenixHuaweiIntegrationKey(),
                null,
                false
        );

        com.telnenix.sdk.Telnenix.INSTANCE.setLogStatus(true);
    }

    private void initCrashReporting() {
        // The analytics user id is set before the event below, so the event is tied to the
        // signed-in user. For a guest the id may be null or empty.
        AnalyticsTracker.getInstance().setUserId(SessionManager2.getInstance().getUser().getUserID());
        // Crashlytics needs the default Firebase app; without one (no Firebase configuration on
        // this host) the key is skipped and the start goes on.
        try {
            FirebaseCrashlytics.getInstance().setCustomKey("BuildType", "release");
        } catch (IllegalStateException e) {
            android.util.Log.w("App", "Crashlytics unavailable: " + e.getMessage());
        }


        // A user with an id reports the lower-cased name of their subscription status. Without an
        // id, the event reports "guest" with no user id.
        if (!TextUtils.isEmpty(SessionManager2.getInstance().getUser().getUserID())) {
            AnalyticsTracker.getInstance().trackEvent(getString(R.string.has_access_to_watch), SessionManager2.getInstance().getUser().getSubscriptionStatus().name().toLowerCase(), SessionManager2.getInstance().getUser().getUserID(), null);
        } else {
            AnalyticsTracker.getInstance().trackEvent(getString(R.string.has_access_to_watch), "guest", null, null);
        }
    }

    private void initHiAnalytics() {
        // Reads the static instance, so this must run after onCreate has assigned it.
        HiAnalytics.getInstance(instance).setAnalyticsEnabled(true);
        HiAnalytics.getInstance(instance).setUserId(SessionManager2.getInstance().getUser().getUserID());
    }

    /**
     * MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which are the ones
     * an implicit startActivity can reach.
     */
    private static boolean canHandleIntent(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * Below API 34 no check is needed. On 34 and later the media-playback foreground-service
     * permission must be granted before the download service is started.
     */
    private boolean hasForegroundServicePermission() {
        return Build.VERSION.SDK_INT < 34
                || ContextCompat.checkSelfPermission(
                this, "android.permission.FOREGROUND_SERVICE_MEDIA_PLAYBACK")
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reapplies the consent choices stored from an earlier run to each consent category in the app
     * config.
     */
    private void applyOneTrustConsents() {
        AppConfig appConfig = SessionManager2.getInstance().getConfig();

        // Does nothing until the user has saved a consent choice and the config carries consent
        // settings.
        if (SessionManager2.getInstance().isOneTrustConsentSaved() && appConfig.getOneTrustConfig() != null) {
            for (OneTrustCategory category : appConfig.getOneTrustConfig().getCategories()) {
                // Any category without recorded consent is applied as NOT_GIVEN, so a category
                // added to the config later starts out denied.
                if (SessionManager2.getInstance().isCategoryConsentGiven(category.getCategoryName())) {
                    ConsentHandler.applyConsent(category, OneTrustConsentStatusType.GIVEN.getStatus());
                } else {
                    ConsentHandler.applyConsent(category, OneTrustConsentStatusType.NOT_GIVEN.getStatus());
                }
            }
        }
    }

    /**
     * Stores the link for the deep-link manager and hands it back to the SDK for attribution.
     * Returning false keeps the SDK from launching it.
     */
    private static boolean onAdjustDeeplink(Uri deeplink) {
        DeepLinkManager.getInstance().setDeepLink(deeplink);
        Adjust.processDeeplink(new com.adjust.sdk.AdjustDeeplink(deeplink), instance);

        return false;
    }


    /**
     * Fires a browsable VIEW intent in a new task, because the context may be the application
     * rather than an activity.
     */
    private static boolean openInBrowser(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri)
                .addCategory(Intent.CATEGORY_BROWSABLE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException ex) {
            return false;
        }
    }

    /**
     * Using a set means a package offering several matching activities is counted once.
     */
    public static Set<String> collectPackageNames(List<ResolveInfo> resolvedActivityList) {
        Set<String> result = new HashSet<>();
        for (ResolveInfo info : resolvedActivityList) {
            result.add(info.activityInfo.packageName);
        }

        return result;
    }

    /**
     * Opens the URI only in a non-browser app, such as one registered for that link. It returns
     * false when browsers are the only handlers.
     */
    private static boolean openInExternalBrowser(Context context, Uri uri) {
        PackageManager packageManager = context.getPackageManager();

        // Querying a bare http URI lists the installed browsers, which serve as the baseline to
        // subtract.
        List<ResolveInfo> resolvedActivityList =
                packageManager.queryIntentActivities(
                        new Intent()
                                .setAction(Intent.ACTION_VIEW)
                                .addCategory(Intent.CATEGORY_BROWSABLE)
                                .setData(Uri.fromParts("http", "", null)),
                        0);

        final Set<String> browserPackageNames = collectPackageNames(resolvedActivityList);
        final Intent primaryIntent = new Intent(Intent.ACTION_VIEW, uri)
                .addCategory(Intent.CATEGORY_BROWSABLE);

        // Lists every package that can open this exact URI.
        resolvedActivityList = packageManager.queryIntentActivities(primaryIntent, 0);
        final Set<String> deeplinkPackageNames = collectPackageNames(resolvedActivityList);
        // What is left are apps that claim the URI but are not general browsers. For example, if a
        // browser and a video app both match, only the video app remains.
        deeplinkPackageNames.removeAll(browserPackageNames);

        if (deeplinkPackageNames.isEmpty()) {
            return false;
        } else {
            // NEW_TASK is needed because the context may not be an activity.
            primaryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(primaryIntent);

            return true;
        }
    }

    private static void openUrlWithCustomTab(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // From API 30 (R) the URI goes straight to any handler. Before that, only a non-browser
        // handler is launched directly.
        boolean isBrowserOpened = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? openInBrowser(context, uri)
                : openInExternalBrowser(context, uri);

        // A Custom Tab is tried only when nothing was opened above and at least one activity can
        // handle a plain VIEW of the URI.
        if (!(isBrowserOpened || !canHandleIntent(context, intent))) {
            try {
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                customTabsIntent.launchUrl(context, uri);
            } catch (ActivityNotFoundException ignored) {
            }
        } else if (!canHandleIntent(context, intent)) {
        }
    }

    /**
     * Saves the bitmap as a JPEG in the images folder and asks the media scanner to index it.
     *
     * @param imageData :  the data to write
     * @param imageName :  the name of saved image
     */
    public void saveImage(BaseActivity activity, Bitmap imageData, String imageName) {
        // Images go to an images folder under the download directory from DownloadHelper2.
        String path = DownloadHelper2.getDownloadDirectory(this).getAbsolutePath() + "/images";
        File imageFile = null;

        File directory = new File(path);
        // The result is not checked. If the folder cannot be created, the writes below throw and
        // are caught.
        directory.mkdirs();

        try {
            // Writes an empty .nomedia file into the folder on every call. A failure is only
            // printed and the image is still saved.
            File noMedia = new File(directory, ".nomedia");
            FileOutputStream out2 = new FileOutputStream(noMedia);
            out2.flush();
            out2.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An existing file with the same name is deleted first, so the new image replaces it.
        imageFile = new File(path, imageName);

        if (imageFile.exists()) {
            imageFile.delete();
        }

        try {
            FileOutputStream out = new FileOutputStream(imageFile);
            // JPEG at quality 90. An image with transparency loses its alpha in JPEG.
            imageData.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();

            // The media scanner broadcast is sent through the activity only after the file has
            // been written and closed, so the scanner sees the complete image.
            Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(imageFile);
            mediaScannerIntent.setData(contentUri);
            activity.sendBroadcast(mediaScannerIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getDeviceName() {
        String man = getManufacturer();
        String model = getModel();

        // Both parts are already capitalized, so the check works on those forms. For example,
        // maker "acme" with model "acme X1" gives "Acme X1", and maker "acme" with model "Z9"
        // gives "Acme Z9".
        if (model.startsWith(man)) {
            return capitalize(model);
        } else {
            return capitalize(man) + " " + model;
        }
    }

    //Get the screen width in pixels
    public int getScreenWidth() {
        // Uses the default display's app-area metrics. Unlike getRealWidth, these can leave out
        // system bars.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        android.view.WindowManager w = ((android.view.WindowManager) getSystemService(android.content.Context.WINDOW_SERVICE));
        w.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public void setTelnenixProfileTag(String userId) {
        List<TagItem> tagItemList = new ArrayList<TagItem>();
        // The tag key is "profile_id", although the argument is named userId.
        // clearTelnenixProfileTag sends the same key with an empty value.
        TagItem tagItem = new TagItem("profile_id", userId);
        tagItemList.add(tagItem);
        Telnenix.INSTANCE.setTags(tagItemList, App.this);
    }

    /**
     * Builds a new sorted map with the same keys, each holding only the entries whose isAir is
     * true. The input map and its lists are left unchanged.
     */
    public void filterAirContent(NavigableMap<Integer, ArrayList<Content>> map) {
        NavigableMap<Integer, ArrayList<Content>> newMap = new TreeMap<>();

        for (Map.Entry<Integer, ArrayList<Content>> entry : map.entrySet()) {
            ArrayList<Content> contentList = new ArrayList<>();

            ArrayList<Content> airContentList = entry.getValue();

            // Order inside each list is kept. For example, [a(air), b, c(air)] becomes [a, c].
            for (int i = 0; i < airContentList.size(); i++) {
                if (airContentList.get(i).isAir()) {
                    contentList.add(airContentList.get(i));
                }
            }

            // A key is kept even when none of its entries are air, so it maps to an empty list
            // rather than disappearing.
            newMap.put(entry.getKey(), contentList);
        }

        // The old map is replaced as a whole, so a reader holding the previous reference keeps the
        // old contents.
        airContentMap = newMap;
    }

    public Resources getLocalizedResources() {
        Configuration conf = getResources().getConfiguration();
        // Works on a copy so the application's own configuration is not changed.
        conf = new Configuration(conf);
        // Only the language code from LocaleHelper is used, with no country, so regional resource
        // variants are not chosen.
        conf.setLocale(new Locale(LocaleHelper.getInstance().getLanguageCode()));

        Context localizedContext = createConfigurationContext(conf);

        return localizedContext.getResources();
    }

    public void setTelnenixContactKey() {
        // The push contact key is the session user's id, or null for a user who is not signed in,
        // as after sign-out.
        if (SessionManager2.getInstance().getUser().isOK()) {
            com.telnenix.sdk.Telnenix.INSTANCE.setContactKey(SessionManager2.getInstance().getUser().getId());
        } else {
            com.telnenix.sdk.Telnenix.INSTANCE.setContactKey(null);
        }
    }

    /**
     * Reads a hidden system property through reflection, because android.os.SystemProperties is
     * not public API.
     */
    @SuppressLint("PrivateApi")
    public String getRilSerialNumber() {
        String rilSerialNo = null;

        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // The method is static, so the receiver passed to invoke is ignored. "unknown" comes
            // back when the property is absent.
            rilSerialNo = (String) get.invoke(c, "ril.serialnumber", "unknown");
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        // Null is returned only when the reflective call itself failed.
        return rilSerialNo;
    }

    /**
     * Synchronized so concurrent callers cannot leave the two analytics trackers with different
     * user ids.
     */
    public synchronized void setUserIdentity(String id) {
        HiAnalytics.getInstance(instance).setUserId(id);
        AnalyticsTracker.getInstance().setUserId(id);
    }

    /**
     * Each unit is 1024 of the one below, and a unit is chosen only when the value is strictly
     * greater than 1. For example, 1536 gives "2 KB", exactly 1024 gives "1024 bytes", exactly 1
     * MB gives "1024 KB" and 1.5 GB gives "1.5 GB".
     */
    public String formatBytes(long bytes) {
        DecimalFormat format = new DecimalFormat("#.##");
        double kb = bytes / 1024.0;
        double mb = kb / 1024;
        double gb = mb / 1024;

        if (gb > 1) {
            // Only gigabytes keep up to two decimals. MB and KB are rounded to whole numbers.
            return format.format(gb).concat(" GB");
        } else if (mb > 1) {
            return String.valueOf(Math.round(mb)).concat(" MB");
        } else if (kb > 1) {
            return String.valueOf(Math.round(kb)).concat(" KB");
        } else {
            return String.valueOf(Math.round(bytes)).concat(" bytes");
        }
    }

    public void vibrate2(int milliseconds) {
        Vibrator v;

        // API 26 (O) and later take a VibrationEffect with the default strength. Older versions
        // use the millisecond overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            v.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            v.vibrate(milliseconds);
        }
    }

    public int getRealHeight() {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        // getRealSize includes system decorations such as the navigation bar, unlike
        // getScreenHeight.
        display.getRealSize(size);
        return size.y;
    }

    public int getRealWidth() {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        return size.x;
    }

    @SuppressLint({"PrivateApi", "HardwareIds"})
    public String getSerialNumber() {
        String serialNo = null;

        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // Same reflective lookup as getRilSerialNumber, for the ro.serialno property. It
            // returns "unknown" when the property is absent and null when reflection fails.
            serialNo = (String) get.invoke(c, "ro.serialno", "unknown");
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        return serialNo;
    }

    public int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the platform has no such dimension, and the method then
        // keeps 0.
        int resourceId = getInstance().getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {
            result = getInstance().getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    public int getActionBarSize() {
        TypedValue typedValue = new TypedValue();
        int height = 0;

        // Resolves the theme's actionBarSize attribute and converts it to pixels with the current
        // display metrics. It returns 0 if the theme does not define it.
        if (App.getInstance().getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            height = TypedValue.complexToDimensionPixelSize(typedValue.data, App.getInstance().getResources().getDisplayMetrics());
        }

        return height;
    }

    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Needs the view's window token, so the view must be attached to a window.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        // Focus is cleared only after the keyboard is hidden.
        view.clearFocus();
    }

    public DataSource.Factory getDataSourceFactory(String contentId) {
        // The network default reads over HTTP with the app's user agent and also handles local and
        // content URIs.
        DataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(this, buildHttpDataSourceFactory());

        Content content = OfflineDatabase.getInstance().getContentById(contentId);

        // An id unknown to the offline database keeps the network factory.
        if (content != null) {
            // Only content whose downloaded copy isOfflineContentUsable is played from the offline
            // factory.
            if (content.isOfflineContentUsable()) {
                dataSourceFactory = DownloadHelper2.getOfflineDataSourceFactory(this);
            }
        }

        return dataSourceFactory;
    }

    public boolean checkAutoTimeSetting() {
        int setting = 0;

        try {
            // If the setting does not exist, the exception is printed and the value stays 0, which
            // counts as automatic time being off.
            setting = Settings.Global.getInt(getContentResolver(), Settings.Global.AUTO_TIME);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        // Sends an alert event that carries the ANDROID_ID whenever automatic time is off.
        if (setting == 0) {
            AnalyticsTracker.getInstance().trackEvent(
                    App.getInstance().getString(R.string.action_alert),
                    App.getInstance().getString(R.string.failed_due_to_auto_time_setting),
                    App.getInstance().getAndroidId(),
                    null
            );
        }

        return false;
    }


    public HashMap<String, String> buildHeaders(String contentId) {
        HashMap<String, String> headers = new HashMap<>();
        String token = SessionManager2.getInstance().getAccessToken();
        String userDetail = "";
        String email = "";

        // X-Auth-User is "Bearer <token>" when a token exists, and an empty string otherwise.
        if (!TextUtils.isEmpty(token)) {
            userDetail = String.format("%s %s", "Bearer", token);
        }

        if (!TextUtils.isEmpty(SessionManager2.getInstance().getUser().getEmail())) {
            email = SessionManager2.getInstance().getUser().getEmail();
        }

        // The value is "Basic", a space, then app id and secret joined by a colon, as plain text.
        // For app id a and secret b it is "Basic a:b".
        headers.put("Authorization", String.format("%s %s:%s", "Basic", SessionManager2.getInstance().getAppId(), SessionManager2.getInstance().getAppSecret()));
        headers.put("Platform", SessionManager2.getInstance().getPlatform());
        headers.put("X-Auth-User", userDetail);
        headers.put("X-Username", email);
        // The content id is passed on unchanged, including null.
        headers.put("X-Content-Id", contentId);

        return headers;
    }

    /**
     * Every network data source built here carries the user agent set in onCreate.
     */
    public HttpDataSource.Factory buildHttpDataSourceFactory() {
        return new DefaultHttpDataSource.Factory().setUserAgent(getUserAgent());
    }

    public boolean isUpdateAvailable(Context context) {
        // On devices with Google services the config's current version is used, and the Huawei
        // value is used otherwise. An update is available only when that value is strictly greater
        // than the built-in version code.
        if (getCurrentVersionCode() < (StoreDetector.getMobileServiceType(context) == AppFeature.GOOGLE_SERVICES ?
                SessionManager2.getInstance().getConfig().getIntCurrentVersion() : SessionManager2.getInstance().getConfig().getHuaweiIntCurrentVersion())) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isNetworkConnected() {
        NetworkInfo networkInfo = getActiveNetworkInfo();
        // Being connected, not just having a network, is required.
        return networkInfo != null && networkInfo.isConnected();
    }

    public String capitalize(String s) {
        // Null and "" both give "". Otherwise only the first character is upper-cased, so "abc"
        // becomes "Abc" and "aBC" becomes "ABC".
        if (TextUtils.isEmpty(s)) {
            return "";
        }

        char first = s.charAt(0);

        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public boolean hasMatchingControl(String url) {
        ArrayList<Page.Data.Model.Control> controls = SessionManager2.getInstance().getPageControls();

        if (controls != null && !controls.isEmpty()) {
            for (Page.Data.Model.Control control : controls) {
                // The argument is used as a regular expression and must match a control's whole
                // URL.
                if (control.getUrl().matches(url)) {
                    return true;
                }
            }
        }

        return false;
    }

    protected void registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filter, boolean exported) {
        // Apps running on and targeting API 34 must state whether a runtime-registered receiver is
        // exported, and older ones use the two-argument call.
        if (Build.VERSION.SDK_INT >= 34 && context.getApplicationInfo().targetSdkVersion >= 34) {
            context.registerReceiver(receiver, filter, exported ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public void openPlayStore(BaseActivity activity, String appPackageName) {
        try {
            // The store app is tried first through its market scheme.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            // Without an app for that scheme, the store's web page opens through openUrl instead.
            openUrl(activity, "https://play.google.com/store/apps/details?id=" + appPackageName);
        }
    }

    /**
     * Order matters here. instance is set first because helpers such as initHiAnalytics and
     * getAndroidId read it. ensureUniversalId and applicationSessionId must come before
     * initLorraViaStats, which copies both into the stats base. userAgent must be set before any
     * HTTP data source factory is built.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Disable HTTP keep-alive
        System.setProperty("http.keepAlive", "false");
        instance = this;
        sdkInt = Build.VERSION.SDK_INT;
        // Created fresh on each process start, so stats events from different runs can be told
        // apart.
        applicationSessionId = UUID.randomUUID().toString();
        // Built from the package name, and reused for every HTTP data source factory.
        userAgent = Util.getUserAgent(this, getAppPackageName());
        // The receiver passes a boolean network status into onNetworkChanged, and only true
        // triggers an upload.
        connectivityReceiver = new ConnectivityReceiver(status -> onNetworkChanged(status));

        ensureUniversalId();
        initHuaweiCrash();
        initAdjust();
        initTelnenix();
        initLorraViaStats();
        initLorraViaUserHistory();
        initCrashReporting();
        initHiAnalytics();
        FacebookSdk.fullyInitialize();
        AppEventsLogger.activateApp(this);

        // Without the permission on API 34 and later, the download service is not started at
        // launch.
        if (hasForegroundServicePermission()) {
            startContentDownloadService();
        }

        // Registered as not exported, so on API 34 and later other apps cannot send to it. The
        // receiver lives as long as the process, and it is never unregistered here.
        registerReceiverCompat(this, connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), false);
        SessionManager2.getInstance().setAppLaunched(true);
        // Runs last, after every SDK it may switch has been initialized.
        applyOneTrustConsents();
    }

    public int getNetworkType() {
        NetworkInfo networkInfo = getActiveNetworkInfo();
        // -1 means no active network. Otherwise the result is a ConnectivityManager TYPE_
        // constant, which isOnWifi compares against.
        return networkInfo != null ? networkInfo.getType() : -1;
    }

    public boolean isBelowMinimumVersion(Context context) {
        // Same store choice as isUpdateAvailable, checked against the minimum version. Equal
        // versions are not below the minimum.
        if (getCurrentVersionCode() < (StoreDetector.getMobileServiceType(context) == AppFeature.GOOGLE_SERVICES ?
                SessionManager2.getInstance().getConfig().getIntMinimumVersion() : SessionManager2.getInstance().getConfig().getHuaweiIntMinimumVersion())) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isOsBelowMinimum() {
        int minOsVersion = SessionManager2.getInstance().getConfig().getMinimumOsVersion();

        // Compares the API level captured at start with the config minimum. Equal counts as
        // allowed.
        if (sdkInt < minOsVersion) {
            return true;
        } else {
            return false;
        }
    }

    public void toggleKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly. The view's application
        // window token is used.
        imm.toggleSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }

    public void restartActivity(BaseActivity baseActivity) {
        Intent intent = baseActivity.getIntent();
        // The transition is overridden both before and after the start, and the intent also
        // carries NO_ANIMATION, so neither closing nor opening animates.
        baseActivity.overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        baseActivity.overridePendingTransition(0, 0);
        // The same intent restarts the activity with its original extras. finish then removes the
        // old instance.
        baseActivity.startActivity(intent);
        baseActivity.finish();
    }

    public String getMemoryUsage() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);

        // Despite the names these are bytes. formatBytes chooses the unit, giving
        // "available/total", for example "1.2 GB/3.5 GB".
        long availableMegs = mi.availMem;
        long totalMegs = mi.totalMem;

        return String.format("%s/%s", formatBytes(availableMegs), formatBytes(totalMegs));
    }

    public void clearTelnenixProfileTag() {
        List<TagItem> tagItemList = new ArrayList<TagItem>();
        // An empty value under profile_id replaces whatever profile tag setTelnenixProfileTag
        // sent.
        TagItem tagItem = new TagItem("profile_id", "");
        tagItemList.add(tagItem);
        Telnenix.INSTANCE.setTags(tagItemList, App.this);
    }

    public void restartToActivity(Activity activity, Class<?> cls) {
        // Drops the shared content lists, the content cache and the landing-page data, so the
        // target screen loads everything again.
        airContentMap = null;
        contentList = null;
        ContentCache.getInstance().clearCache();
        ContentCache.getInstance().markHomeRequested();
        LandingPageManager.getInstance().setControlMap(null);
        LandingPageManager.getInstance().setControls(null);
        LandingPageManager.getInstance().setLandingPageItems(null);

        Intent i = new Intent(activity, cls);
        activity.startActivity(i);
        // finishAffinity closes the calling activity and the ones below it with the same affinity,
        // so back does not return to the old screens.
        activity.finishAffinity();
    }

    public int getScreenHeight() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        android.view.WindowManager w = ((android.view.WindowManager) getSystemService(android.content.Context.WINDOW_SERVICE));
        w.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Tablets are LARGE or XLARGE screen layouts. Any region other than "lama", "aze" or "mena"
     * uses the default credentials. getRegion() must not return null, because a switch on a null
     * String throws NullPointerException. This must run after initLorraViaStats, because the stats
     * base is rebuilt here.
     */
    public void configureRegionCredentials() {
        if (getScreenSizeLayout() != Configuration.SCREENLAYOUT_SIZE_LARGE &&
                getScreenSizeLayout() != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            // Looks up the client region and assigns the matching platform, app id and secret.
            switch (SessionManager2.getInstance().getClientInfo().getRegion()) {
                case "lama":
                    SessionManager2.getInstance().setPlatform(getLamaPhonePlatform());
                    SessionManager2.getInstance().setAppId(getLamaPhoneAppId());
                    SessionManager2.getInstance().setAppSecret(getLamaPhoneAppSecret());
                    break;

                case "aze":
                    SessionManager2.getInstance().setPlatform(getAzePhonePlatform());
                    SessionManager2.getInstance().setAppId(getAzePhoneAppId());
                    SessionManager2.getInstance().setAppSecret(getAzePhoneAppSecret());
                    break;

                case "mena":
                    SessionManager2.getInstance().setPlatform(getMenaPhonePlatform());
                    SessionManager2.getInstance().setAppId(getMenaPhoneAppId());
                    SessionManager2.getInstance().setAppSecret(getMenaPhoneAppSecret());
                    break;

                default:
                    SessionManager2.getInstance().setPlatform(getBluPhonePlatform());
                    SessionManager2.getInstance().setAppId(getBluPhoneAppId());
                    SessionManager2.getInstance().setAppSecret(getBluPhoneAppSecret());
                    break;
            }
        } else {
            switch (SessionManager2.getInstance().getClientInfo().getRegion()) {
                case "lama":
                    SessionManager2.getInstance().setPlatform(getLamaTabletPlatform());
                    SessionManager2.getInstance().setAppId(getLamaTabletAppId());
                    SessionManager2.getInstance().setAppSecret(getLamaTabletAppSecret());
                    break;

                case "aze":
                    SessionManager2.getInstance().setPlatform(getAzeTabletPlatform());
                    SessionManager2.getInstance().setAppId(getAzeTabletAppId());
                    SessionManager2.getInstance().setAppSecret(getAzeTabletAppSecret());
                    break;

                case "mena":
                    SessionManager2.getInstance().setPlatform(getMenaTabletPlatform());
                    SessionManager2.getInstance().setAppId(getMenaTabletAppId());
                    SessionManager2.getInstance().setAppSecret(getMenaTabletAppSecret());
                    break;

                default:
                    SessionManager2.getInstance().setPlatform(getBluTabletPlatform());
                    SessionManager2.getInstance().setAppId(getBluTabletAppId());
                    SessionManager2.getInstance().setAppSecret(getBluTabletAppSecret());
                    break;
            }
        }

        // Both stats libraries get the new platform as application id. Other base fields are built
        // by updateStatsUser.
        LorraViaStats.getInstance().getBase().uponBase()
                .setApplicationId(SessionManager2.getInstance().getPlatform())
                .build();
        lorravia.stats.LorraViaStats.getInstance().getBase().uponBase()
                .setApplicationId(SessionManager2.getInstance().getPlatform())
                .build();
    }


    /**
     * Platform names are read from native-lib by region and form factor.
     * configureRegionCredentials uses them, together with the matching app ids and secrets below.
     */
    public native String getLamaTabletPlatform();

    public native String getLamaPhonePlatform();

    public native String getAzeTabletPlatform();

    public native String getAzePhonePlatform();

    public native String getMenaTabletPlatform();

    public native String getMenaPhonePlatform();

    public native String getBluTabletPlatform();

    public native String getBluPhonePlatform();

    /**
     * Null until onCreate has run.
     */
    public static App getInstance() {
        return instance;
    }

    private void initLorraViaUserHistory() {
        LorraViaUserHistory.with(this);
    }

    private void initHuaweiCrash() {
        AGConnectCrash.getInstance().enableCrashCollection(true);
    }

    private void onNetworkChanged(boolean status) {
        // Only a change to connected starts the upload. Losing the network does nothing.
        if (status) {
            syncUserHistory();
        }
    }

    public String getManufacturer() {
        // Build values are capitalized with capitalize, which also turns an empty value into "".
        return capitalize(Build.MANUFACTURER);
    }

    public String getModel() {
        return capitalize(Build.MODEL);
    }

    public DownloadManager getDownloadManager() {
        // Asks DownloadHelper2 on each call and keeps the result in the field.
        downloadManager = DownloadHelper2.getDownloadManager(this);

        return downloadManager;
    }

    public void setCurrentActivity(AppCompatActivity activity) {
        // Holds a strong reference to the activity until it is replaced.
        currentActivity = activity;
    }

    public DownloadTracker getPlatformConfig() {
        platformConfig = DownloadHelper2.getDownloadTracker(this);

        return platformConfig;
    }

    public NavigableMap<Integer, ArrayList<Content>> getAirContentMap() {
        return airContentMap;
    }

    /**
     * These native getters return login and integration values. Like the ones above, they need
     * native-lib loaded by the static block.
     */
    public native String getGoogleLoginServerId();

    public native String getAdjustAppToken();

    public native String getMenaTabletAppId();

    public native String getMenaPhoneAppId();

    public native String getAzeTabletAppId();

    public native String getAzePhoneAppId();

    public native String getBluTabletAppId();

    public native String getBluPhoneAppId();

    public native String getLamaTabletAppId();

    public native String getLamaPhoneAppId();

    public native String getMenaTabletAppSecret();

    public native String getMenaPhoneAppSecret();

    public native String getAzeTabletAppSecret();

    public native String getAzePhoneAppSecret();

    public native String getBluTabletAppSecret();

    public native String getBluPhoneAppSecret();

    public native String getLamaTabletAppSecret();

    public native String getLamaPhoneAppSecret();

    public native String getTelnenixFirebaseIntegrationKey();

    public native String getTelnenixHuaweiIntegrationKey();

    public String getUserAgent() {
        // Null until onCreate has built it.
        return userAgent;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setContentList(ArrayList<Content> contentList) {
        this.contentList = contentList;
    }

    public String getContentId() {
        return contentId;
    }

    public String getScreenResolution() {
        // Width comes first, then height. For example, "1080x2000" uses the app-area metrics, not
        // the real display size.
        return String.format("%sx%s", getScreenWidth(), getScreenHeight());
    }

    public ArrayList<Content> getContentList() {
        return contentList;
    }

    public void markInactive() {
        // The active flag is read through isActive. markActive and setActive set it, and
        // markInactive and setInactive clear it.
        this.active = false;
    }

    public void markActive() {
        this.active = true;
    }

    public boolean isActive() {
        return this.active;
    }

    public boolean isOnWifi() {
        // TYPE_WIFI only, so Ethernet or a VPN is reported as not Wi-Fi.
        return getNetworkType() == ConnectivityManager.TYPE_WIFI;
    }

    public boolean isTablet() {
        // Matches the tablet branch of configureRegionCredentials, so layout size and region
        // credentials agree.
        return getScreenSizeLayout() == Configuration.SCREENLAYOUT_SIZE_LARGE ||
                getScreenSizeLayout() == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    public int pxToDp(int resourceId) {
        // getDimension returns pixels, which are divided by the system density and truncated. For
        // example, 25px at density 2.0 gives 12.5, then 12.
        return (int) (getResources().getDimension(resourceId) / Resources.getSystem().getDisplayMetrics().density);
    }

    public int dpToPx(int dp) {
        // Uses the system density and truncates. For example, 10dp at density 2.625 gives 26.25,
        // then 26.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public void openUrl(BaseActivity activity, String url) {
        // Uri.parse does not validate, so any string is handed on to the external browser and
        // Custom Tab logic.
        Uri uri = Uri.parse(url);
        openUrlWithCustomTab(activity, uri);
    }

    //Get the device's ANDROID_ID
    @SuppressLint("HardwareIds")
    public String getAndroidId() {
        // The setting is read twice. An absent ANDROID_ID gives "", so callers such as the stats
        // base and the alert event never get null.
        return Settings.Secure.getString(App.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID) == null ? "" : Settings.Secure.getString(getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public AppCompatActivity getCurrentActivity() {
        return currentActivity;
    }

    public String getAppPackageName() {
        // The package name is fixed in code and is used when the user agent is built.
        return "com.ixrerel.blu.android";
    }

    public int getCurrentVersionCode() {
        // Both update checks compare against this fixed code, so it must change with each release.
        return 62124585;
    }

    public String getVersionName() {
        return "3.38.5";
    }

    public long getFreeStorage() {
        File file = DownloadHelper2.getDownloadDirectory(this);
        // Free bytes on the file system holding the download directory, where downloads and saved
        // images go.
        return file.getFreeSpace();
    }

    /**
     * Resources in the app's chosen language, as getLocalizedResources.
     */
    public Resources getAppResources() {
        return getLocalizedResources();
    }

    /**
     * A context whose configuration carries the app's chosen language. Like getLocalizedResources,
     * it works on a copy, so the application's own configuration is not changed.
     */
    public Context getLocalizedContext() {
        Configuration conf = new Configuration(getResources().getConfiguration());
        conf.setLocale(new Locale(LocaleHelper.getInstance().getLanguageCode()));

        return createConfigurationContext(conf);
    }

    /**
     * The context screens read their texts from: the localized one.
     */
    public Context getContext() {
        return getLocalizedContext();
    }

    public boolean isNetworkAvailable() {
        // Same as isNetworkConnected, as is isConnected below.
        return isNetworkConnected();
    }

    public boolean isConnected() {
        return isNetworkConnected();
    }

    /**
     * Same as restartToActivity: clears cached content, then starts cls and closes this task.
     */
    public void restartTo(Activity activity, Class<?> cls) {
        restartToActivity(activity, cls);
    }

    /**
     * Runs the user-dependent start steps again after a sign-in or sign-out, so the stats header
     * and base, the analytics user id and the push contact key follow the new session user.
     */
    public void onAppStarted() {
        updateStatsUser();
        setUserIdentity(SessionManager2.getInstance().getUser().getUserID());
        setTelnenixContactKey();
    }

    /**
     * Uploads the viewing history still queued on this device (episodes and movies), as when the
     * network comes back.
     */
    public void syncEuroUser() {
        syncUserHistory();
    }

    public void uploadEpisodeBulk() {
        // Starts the episode upload alone, without the movie queue.
        syncEpisodeBulk();
    }

    public void uploadMovieBulk() {
        // Starts the movie upload alone.
        syncMovieBulk();
    }

    /**
     * Region credentials follow the client info the config host returned.
     */
    public void applyRegionConfig() {
        configureRegionCredentials();
    }

    /**
     * After sign-out the session has no user, so the push contact key becomes null.
     */
    public void resetTelnenixContactKey() {
        setTelnenixContactKey();
    }

    public void setActive() {
        // Same as markActive.
        markActive();
    }

    public void setInactive() {
        markInactive();
    }

    /**
     * Set while a screen is closing after its dialog was confirmed.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public DownloadTracker getDownloadTracker() {
        // Refreshes and returns the tracker through getPlatformConfig.
        return getPlatformConfig();
    }

    public NavigableMap<Integer, ArrayList<Content>> getAirContents() {
        // Returns the same map reference, so changes made by callers are visible to others.
        return getAirContentMap();
    }

    public ArrayList<Content> getContents() {
        return getContentList();
    }

    /**
     * The episodes the player can move through, shared with it through getContents.
     */
    public void setContents(ArrayList<Content> contents) {
        setContentList(contents);
    }

    public void setOfflineSeriesContents(ArrayList<Content> contents) {
        // Shares the same field as setContents, so the latest call wins.
        setContentList(contents);
    }

    /**
     * The menu controls kept by the session since the last menu load.
     */
    public ArrayList<Page.Data.Model.Control> getCachedMenu() {
        return SessionManager2.getInstance().getPageControls();
    }

    public String formatStorageSize(long bytes) {
        // Same units and rounding as formatBytes.
        return formatBytes(bytes);
    }

    public int getActionBarHeight() {
        return getActionBarSize();
    }

    /**
     * Takes a dimension resource id and gives its value in dp, as pxToDp.
     */
    public int getDimen(int resourceId) {
        return pxToDp(resourceId);
    }

    public int getDimensionPixelSize(int resourceId) {
        return pxToDp(resourceId);
    }

    /**
     * Takes dp and gives px, as dpToPx.
     */
    public int toPixels(int dp) {
        return dpToPx(dp);
    }

    public int createItemDecoration(int dp) {
        return dpToPx(dp);
    }

    /**
     * Reads the automatic time setting. A missing setting counts as off, as in
     * checkAutoTimeSetting, which also sends the alert event when it is off.
     */
    public boolean isAutoTimeDisabled() {
        // The three-argument getInt returns the given default instead of throwing when the setting
        // is missing.
        boolean disabled = Settings.Global.getInt(getContentResolver(), Settings.Global.AUTO_TIME, 0) == 0;

        if (disabled) {
            checkAutoTimeSetting();
        }

        return disabled;
    }

    public void saveBitmap(BaseActivity activity, Bitmap bitmap, String imageName) {
        // Same as saveImage.
        saveImage(activity, bitmap, imageName);
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes; for example "abc" gives
     * "900150983cd24fb0d6963f7d28e17f72".
     */
    public String md5(String text) {
        try {
            // Every Java platform must provide MD5, so the catch below only runs if the provider
            // is missing.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);

            for (byte b : hash) {
                // b & 0xff turns a signed byte into 0 to 255, so -1 prints as "ff" and each byte
                // gives exactly two digits.
                hex.append(String.format("%02x", b & 0xff));
            }

            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // An empty string signals failure, so callers cannot tell it apart from a valid hash
            // only by length.
            return "";
        }
    }
}
