/*
 * Handles the refreshed user after the web page reports an account payment update. On success it
 * logs an analytics event and requests the SVOD products for the same payment type so
 * AccountProductTrackingCallback can record revenue. It then shows a bottom sheet whose button
 * closes the activity with RESULT_OK. On failure it shows the error with a retry button that
 * re-enters JsBridge.accountPaymentUpdateSuccess with the same arguments, which starts a fresh
 * user request with a new instance of this callback.
 */
package com.ixrerel.blu.android.utils;

import android.app.Activity;
import android.view.View;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.enums.PaymentType;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.model.User;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;

import app.api.AgwApi;
import managers.AnalyticsTracker;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;

class AccountPaymentCallback implements BaseCallbackAgw<User> {

    final String paymentType;
    final String message;
    final JsBridge bridge;

    AccountPaymentCallback(JsBridge bridge, String paymentType, String message) {
        this.bridge = bridge;
        this.paymentType = paymentType;
        this.message = message;
    }

    @Override
    public void onSuccess(User model) {
        String payment = paymentType;
        // paymentType must be the exact name of a PaymentType constant; any other string makes
        // valueOf throw IllegalArgumentException before anything is tracked.
        PaymentType type = PaymentType.valueOf(payment);
        // Only CC and MOBILE are mapped to a localized label; any other constant is tracked under
        // its raw name.
        switch (type) {
            case CC:
                payment = App.getInstance().getString(R.string.credit_card);
                break;
            case MOBILE:
                payment = App.getInstance().getString(R.string.mobile_payment);
                break;
        }

        // The last label is the parity of the numeric user ID from the refreshed model: ID 1234
        // gives "0" and 1235 gives "1". A non-numeric ID makes parseInt throw.
        AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.action_payment_update_success),
                AnalyticsTracker.getInstance().getScreenName(), payment, Integer.parseInt(model.getUserID()) % 2 == 0 ? "0" : "1");
        AgwApi.getProducts(type, "SVOD", new AccountProductTrackingCallback(this));

        new CustomBottomSheetDialogFragment().setMessage(message)
                .setButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonWatchNow), this::finishWithResult)
                .show(bridge.activity.getSupportFragmentManager());
    }

    private void finishWithResult(View v) {
        bridge.activity.setResult(Activity.RESULT_OK);
        bridge.activity.finish();
    }

    @Override
    public void onFailure(BaseResponseAgw errorResponse) {
        new CustomBottomSheetDialogFragment().setMessage(errorResponse.getMessage())
                .setButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), v -> retryAccountPayment(paymentType, message, v))
                .show(bridge.activity.getSupportFragmentManager());
    }

    private void retryAccountPayment(String paymentType, String message, View v) {
        bridge.accountPaymentUpdateSuccess(paymentType, message);
    }

}
