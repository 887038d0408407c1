/*
 * Probes the device for mobile services and Widevine DRM through a lazily created singleton. Its
 * methods keep no state, so each call asks the system again. checkAvailability combines the probes
 * in a fixed order into one Status, and isAvailable answers for a single feature. getResolutionUrl
 * repeats the Google check to choose where a user who failed is sent. Google results come from
 * GoogleApiAvailability, Huawei presence from the package manager, and DRM support from opening a
 * MediaDrm.
 */
package app.features;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.UUID;

import managers.SessionManager2;

/**
 * Tells whether the device has what the app needs: Google Play services or Huawei Mobile Services
 * for the features built on them, and Widevine DRM for playback. InitActivity checks it once at
 * start-up (checkAvailability); screens ask for one feature (isAvailable) before using it.
 */
public class FeatureAvailability {

    /**
     * Result of the start-up check.
     */
    public enum Status {
        /** Mobile services and DRM are there. */
        SUCCESS,
        /** Neither Google nor Huawei services are usable; the user is sent to the support page. */
        UNKNOWN_SERVICES,
        /** Google Play services are installed but too old (or updating). */
        SERVICE_VERSION_UPDATE_REQUIRED,
        /** The device has no Widevine DRM, so nothing can be played. */
        DRM_ERROR
    }

    private static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    /**
     * HMS Core, the package that provides Huawei Mobile Services.
     */
    private static final String HMS_CORE_PACKAGE = "com.huawei.hwid";

    /**
     * The store page of the Google Play services package, also used when the config has no support
     * link.
     */
    private static final String PLAY_SERVICES_STORE_URL =
            "https://play.google.com/store/apps/details?id=" + GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE;

    private static FeatureAvailability instance;

    private FeatureAvailability() {
    }

    public static synchronized FeatureAvailability getInstance() {
        if (instance == null) {
            instance = new FeatureAvailability();
        }
        return instance;
    }

    public boolean isAvailable(Context context, AppFeature feature) {
        switch (feature) {
            case GOOGLE_SERVICES:
                // Only a full SUCCESS counts, so an installed version that is outdated or disabled
                // is reported unavailable.
                return googleServicesResult(context) == ConnectionResult.SUCCESS;
            case HUAWEI_SERVICES:
                // Checks only whether the HMS Core package is installed; its version and state are
                // not looked at.
                return isHuaweiServicesInstalled(context);
            // Any feature not listed above is reported unavailable.
            default:
                return false;
        }
    }

    /**
     * Google Play services are preferred; a device without them passes with Huawei services. A
     * device that has neither, or has outdated Google services, fails before DRM is looked at.
     */
    public Status checkAvailability(Context context) {
        // A Google SUCCESS goes straight to the DRM probe. An update-required or updating result
        // stops the check there, even if Huawei services exist. Any other failure passes only when
        // HMS Core is installed, e.g. SERVICE_MISSING on a device with HMS Core and Widevine gives
        // SUCCESS.
        int google = googleServicesResult(context);
        if (google != ConnectionResult.SUCCESS) {
            if (google == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                    || google == ConnectionResult.SERVICE_UPDATING) {
                return Status.SERVICE_VERSION_UPDATE_REQUIRED;
            }
            if (!isHuaweiServicesInstalled(context)) {
                return Status.UNKNOWN_SERVICES;
            }
        }
        return isWidevineSupported() ? Status.SUCCESS : Status.DRM_ERROR;
    }

    /**
     * Where the user can fix a failed check: the Play Store page of Google Play services when they
     * only need an update, otherwise the support page for devices without services from the app
     * config.
     */
    public String getResolutionUrl(Context context) {
        int google = googleServicesResult(context);
        if (google == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || google == ConnectionResult.SERVICE_UPDATING) {
            return PLAY_SERVICES_STORE_URL;
        }
        // A null or empty configured URL falls back to the Play Store page, so the result is never
        // empty.
        String supportUrl = SessionManager2.getInstance().getConfig().getNoServicesSupportUrl();
        return TextUtils.isEmpty(supportUrl) ? PLAY_SERVICES_STORE_URL : supportUrl;
    }

    /**
     * A device without a valid Google Play services package (or an app without the services
     * version meta-data) counts as SERVICE_MISSING.
     */
    private static int googleServicesResult(Context context) {
        try {
            // Any runtime exception from the check is mapped to missing instead of being thrown to
            // the caller.
            return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        } catch (RuntimeException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    private static boolean isHuaweiServicesInstalled(Context context) {
        try {
            // Flags of 0 ask only for basic package info; a missing package throws
            // NameNotFoundException, which is read as not installed.
            context.getPackageManager().getPackageInfo(HMS_CORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opening a Widevine session object fails with UnsupportedSchemeException on devices without
     * it.
     */
    @SuppressWarnings("deprecation")
    private static boolean isWidevineSupported() {
        try {
            // The session object is only needed to prove the scheme opens, so it is closed right
            // away: with close on Android 9 and later, and release before that. Any runtime
            // failure also counts as unsupported.
            MediaDrm mediaDrm = new MediaDrm(WIDEVINE_UUID);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                mediaDrm.close();
            } else {
                mediaDrm.release();
            }
            return true;
        } catch (UnsupportedSchemeException | RuntimeException e) {
            return false;
        }
    }
}
