/*
 * Fetches landing-page controls before PaymentWebViewActivity opens its payment page. A page with
 * at least one control is handed to LandingPageManager, and then loadPaymentPage runs at once. An
 * empty control list or any request failure instead schedules loadPaymentPage after 1000 ms,
 * without showing any dialog.
 */
package com.ixrerel.blu.android;

import android.os.Handler;
import android.view.View;

import com.ixrerel.blu.android.retrofit.callback.BaseCallback;
import com.ixrerel.blu.android.retrofit.model.Page;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;

import app.core.LandingPageManager;

class PaymentWebViewCallback implements BaseCallback<Page> {

    final PaymentWebViewActivity activity;
    /**
     * Passed unchanged to every loadPaymentPage call, whether the call is immediate or delayed.
     */
    final boolean retry;

    PaymentWebViewCallback(final PaymentWebViewActivity activity, boolean retry) {
        this.activity = activity;
        this.retry = retry;
    }

    @Override
    public void onSuccess(Page response) {
        // Any non-empty control list counts as success; the first element is not inspected.
        if (response.getData().getModel().getControls() != null && !response.getData().getModel().getControls().isEmpty()) {
            LandingPageManager.getInstance().populateControls(response);

            activity.loadPaymentPage(retry);
            activity.loadingView.setVisibility(View.GONE);
        } else
            new Handler().postDelayed(() -> activity.loadPaymentPage(retry), 1000);
    }

    @Override
    public void onFailure(BaseResponse errorResponse) {
        // new Handler() binds to the calling thread's looper, so this callback must be delivered
        // on a thread that has one.
        new Handler().postDelayed(() -> activity.loadPaymentPage(retry), 1000);
    }
}
