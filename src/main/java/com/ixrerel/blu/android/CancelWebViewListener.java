/*
 * Forwards page events from AppWebViewClient to CancelAccountWebViewActivity, hiding the
 * activity's progress indicator once the page loads and doing nothing on load errors.
 */
package com.ixrerel.blu.android;

import com.ixrerel.blu.android.utils.AppWebViewClient;

class CancelWebViewListener implements AppWebViewClient.PageCallback {

    final CancelAccountWebViewActivity activity;

    CancelWebViewListener(CancelAccountWebViewActivity cancelAccountWebViewActivity) {
        activity = cancelAccountWebViewActivity;
    }

    @Override
    public void onPageLoaded() {
        activity.hideProgress();
    }

    /**
     * Load errors of the page are ignored.
     */
    @Override
    public void onError(String message) {

    }
}
