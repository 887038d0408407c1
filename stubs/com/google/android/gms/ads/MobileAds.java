/*
 * Stand-in for the Google Mobile Ads entry point (com.google.android.gms.ads.MobileAds), which
 * Maven Central does not serve. There is no ad service here: initialising completes at once, on
 * the main thread, with no ad network adapters ready.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        final InitializationStatus status = new InitializationStatus();
        // No adapter starts, unlike Mobile Ads; the listener just runs on the next main-loop pass.
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(status));
    }
}
