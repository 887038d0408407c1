package com.ixrerel.blu.android;

import android.view.View;

import unnamed.WebViewHelper;

/**
 * Only the loading-hidden event is acted on; messages from the page are ignored.
 */
class PaymentWebViewListener implements WebViewHelper.WebViewListener {

    final PaymentWebViewActivity activity;

    PaymentWebViewListener(final PaymentWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadingHidden() {
        activity.loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onMessage(String msg) {
    }
}
