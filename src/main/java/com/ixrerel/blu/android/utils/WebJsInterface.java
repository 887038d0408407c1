/*
 * Exposes one method to the page's JavaScript and keeps the activity it was built with. When the
 * page calls it, the result and the finish are posted together to that activity's UI thread, so
 * setResult always comes before finish.
 */
package com.ixrerel.blu.android.utils;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.ixrerel.blu.android.ActivationWebViewActivity;

/**
 * Script bridge of the activation page (registered as "AndroidBrivoLorJsInterface"). The page
 * closes the screen when it is done; with validate the caller receives RESULT_OK.
 */
public class WebJsInterface {

    private final ActivationWebViewActivity activity;

    public WebJsInterface(ActivationWebViewActivity activity) {
        this.activity = activity;
    }

    /**
     * Called from JavaScript on a background thread; the screen is finished on the UI thread.
     */
    @JavascriptInterface
    public void dismissActivity(final boolean validate) {
        activity.runOnUiThread(() -> {
            // Without validate no result is set here, so the caller gets whatever was set earlier,
            // RESULT_CANCELED by default.
            if (validate) {
                activity.setResult(Activity.RESULT_OK);
            }
            activity.finish();
        });
    }
}
