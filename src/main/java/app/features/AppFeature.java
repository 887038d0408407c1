/*
 * Names the two service families that FeatureAvailability.isAvailable can be asked about.
 */
package app.features;

/**
 * The mobile services a feature needs: Google Play services (Cast, Google sign-in, Play Store
 * updates) or Huawei Mobile Services (push and updates through AppGallery on devices without
 * Google).
 */
public enum AppFeature {
    GOOGLE_SERVICES,
    HUAWEI_SERVICES
}
