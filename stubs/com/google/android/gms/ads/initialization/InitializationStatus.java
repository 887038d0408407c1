/*
 * Stand-in for Google Mobile Ads' InitializationStatus (not served by Maven Central). The app only
 * receives it; the stand-in has no adapters to describe.
 */
package com.google.android.gms.ads.initialization;

/**
 * Unlike Mobile Ads' interface of the same name, this empty class gives no adapter status map.
 */
public final class InitializationStatus {
}
