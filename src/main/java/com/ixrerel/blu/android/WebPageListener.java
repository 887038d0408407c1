/*
 * Forwards the page-loaded event of the activation WebView to
 * ActivationWebViewActivity.showContent and keeps a reference to that activity.
 */
package com.ixrerel.blu.android;

import com.ixrerel.blu.android.utils.AppWebViewClient;

/**
 * Page callback of the activation page: swaps the loading view for the logo once the page is
 * shown.
 */
class WebPageListener implements AppWebViewClient.PageCallback {

    final ActivationWebViewActivity activity;

    WebPageListener(ActivationWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageLoaded() {
        activity.showContent();
    }
}
