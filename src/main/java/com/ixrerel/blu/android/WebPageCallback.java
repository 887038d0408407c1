/*
 * Forwards the web client's page-loaded event to SupportWebViewActivity.hideLoading and keeps that
 * activity for as long as it lives.
 */
package com.ixrerel.blu.android;

import com.ixrerel.blu.android.utils.AppWebViewClient;

/**
 * Page callback of the support site: hides the loading view once the page is shown.
 */
class WebPageCallback implements AppWebViewClient.PageCallback {

    final SupportWebViewActivity activity;

    WebPageCallback(SupportWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageLoaded() {
        activity.hideLoading();
    }
}
