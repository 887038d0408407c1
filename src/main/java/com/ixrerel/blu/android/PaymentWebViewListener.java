package com.ixrerel.blu.android;

import android.view.View;

import com.ixrerel.blu.android.utils.AppWebViewClient;

/**
 * Only the page-loaded event is acted on; load errors are ignored.
 */
class PaymentWebViewListener implements AppWebViewClient.PageCallback {

    final PaymentWebViewActivity activity;

    PaymentWebViewListener(final PaymentWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageLoaded() {
        activity.loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onError(String msg) {
    }
}
