package com.ixrerel.blu.android;

import unnamed.WebViewHelper;

class CancelWebViewListener implements WebViewHelper.WebViewListener {

    final CancelAccountWebViewActivity activity;

    CancelWebViewListener(CancelAccountWebViewActivity cancelAccountWebViewActivity) {
        activity = cancelAccountWebViewActivity;
    }

    /**
     * Hides the loading view once the web page has finished.
     */
    @Override
    public void onFinished() {
        activity.hideLoading();
    }

    /**
     * Messages from the page are ignored.
     */
    @Override
    public void onMessage(String message) {

    }
}
