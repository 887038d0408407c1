/*
 * Handles the refreshed user after the web page reports a BDDK payment update. On success it shows
 * the message passed in from JavaScript with a watch-now button. On failure it shows the server
 * error with a retry button.
 */
package com.ixrerel.blu.android.utils;

import android.view.View;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.model.User;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;

import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;

class BddkPaymentCallback implements BaseCallbackAgw<User> {

    final String message;
    final JsBridge bridge;

    BddkPaymentCallback(JsBridge bridge, String message) {
        this.bridge = bridge;
        this.message = message;
    }

    @Override
    public void onSuccess(User model) {
        new CustomBottomSheetDialogFragment().setMessage(message)
                .setButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonWatchNow), BddkPaymentCallback::onWatchNowClicked)
                .show(bridge.activity.getSupportFragmentManager());
    }

    private static void onWatchNowClicked(View v) {
    }

    @Override
    public void onFailure(BaseResponseAgw errorResponse) {
        // Retry goes back through JsBridge.bddkPaymentUpdateSuccess, which posts to the UI thread
        // and issues a new user request with a new callback that holds the same message.
        new CustomBottomSheetDialogFragment().setMessage(errorResponse.getMessage())
                .setButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), v -> retryBddkPayment(message, v))
                .show(bridge.activity.getSupportFragmentManager());
    }

    private void retryBddkPayment(String message, View v) {
        bridge.bddkPaymentUpdateSuccess(message);
    }

}
