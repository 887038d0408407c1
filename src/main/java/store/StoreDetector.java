/*
 * Picks the mobile-services family by asking FeatureAvailability about Google services first and
 * Huawei services second. Google wins when both are usable, and it is also the answer when neither
 * is, so callers always get one of the two.
 */
package store;

import android.content.Context;

import app.features.AppFeature;
import app.features.FeatureAvailability;

/**
 * Which store and mobile services the device uses: Google Play services when they are usable,
 * otherwise Huawei Mobile Services (AppGallery). Version gates compare against the Google or the
 * Huawei version numbers of the app config accordingly.
 */
public final class StoreDetector {
    private StoreDetector() {
    }

    public static AppFeature getMobileServiceType(Context context) {
        if (FeatureAvailability.getInstance().isAvailable(context, AppFeature.GOOGLE_SERVICES)) {
            return AppFeature.GOOGLE_SERVICES;
        }
        if (FeatureAvailability.getInstance().isAvailable(context, AppFeature.HUAWEI_SERVICES)) {
            return AppFeature.HUAWEI_SERVICES;
        }
        return AppFeature.GOOGLE_SERVICES;
    }
}
