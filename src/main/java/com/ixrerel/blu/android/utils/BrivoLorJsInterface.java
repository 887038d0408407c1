/*
 * Exposes one @JavascriptInterface method to the page loaded in SupportWebViewActivity. The page
 * calls it with the message and button text. The method then switches to the UI thread, shows a
 * bottom sheet whose button closes the activity, and logs a success event when a user is signed
 * in.
 */
package com.ixrerel.blu.android.utils;

import android.webkit.JavascriptInterface;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.SupportWebViewActivity;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;

import managers.AnalyticsTracker;
import managers.SessionManager2;

/**
 * Script bridge of the account support site (registered as "AndroidBrivoLorJsInterface"). The
 * contact form reports a sent request; the screen then shows the page's message and closes on its
 * button.
 */
public class BrivoLorJsInterface {

    /**
     * The hosting screen; it is needed both to show the dialog and to close on the button.
     */
    private final SupportWebViewActivity activity;

    public BrivoLorJsInterface(SupportWebViewActivity activity) {
        this.activity = activity;
    }

    /**
     * Called from JavaScript when the support request was sent. WebView calls this on a
     * background thread, so the dialog is posted to the UI thread.
     */
    @JavascriptInterface
    public void supportContactSuccess(final String message, final String buttonText) {
        activity.runOnUiThread(() -> {
            // Message and button text come straight from the page; the button's listener ends the
            // activity.
            new CustomBottomSheetDialogFragment().setMessage(message)
                    .setButton(buttonText, v -> activity.finish())
                    .show(activity.getSupportFragmentManager());

            // The event is recorded only for a signed-in user, with that user's id as its third
            // value.
            if (SessionManager2.getInstance().getUser() != null) {
                AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.action_support_contact),
                        App.getInstance().getString(R.string.success), SessionManager2.getInstance().getUser().getUserID(), null);
            }
        });
    }
}
