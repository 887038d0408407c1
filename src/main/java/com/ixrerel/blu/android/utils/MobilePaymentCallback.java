/*
 * Handles the refreshed user after the web page reports a successful mobile payment. It builds the
 * success message from the parsed JavaScript response, logs an analytics event and starts a MOBILE
 * SVOD product request so MobileProductTrackingCallback can record revenue. It then shows a bottom
 * sheet whose button finishes the activity with RESULT_OK. The raw JSON is kept beside the parsed
 * response so a failed refresh can be retried through JsBridge.mobilePaymentSuccess, which parses
 * the JSON again and starts a new request.
 */
package com.ixrerel.blu.android.utils;

import android.app.Activity;
import android.view.View;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.enums.PaymentType;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.model.User;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;

import managers.AnalyticsTracker;
import managers.SessionManager2;
import app.api.AgwApi;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;

class MobilePaymentCallback implements BaseCallbackAgw<User> {

    final BaseResponse response;
    final String json;
    final JsBridge bridge;

    MobilePaymentCallback(JsBridge bridge, BaseResponse response, String json) {
        this.bridge = bridge;
        this.response = response;
        this.json = json;
    }

    @Override
    public void onSuccess(User model) {
        String messageText = response.getMessage();
        // Campaign text is appended only when the campaign flag is on and the operator equals the
        // given string exactly; a null operator throws. Literal backslash-n pairs in the config
        // text become real newlines, so a config value A\nB shows as two lines.
        if (SessionManager2.getInstance().getConfig().isMobilePaymentCampaignStatus() && response.getOperator().equals("TURKCELL")) {
            messageText = response.getMessage() + "\n\n" + SessionManager2.getInstance().getConfig().getMobilePaymentSuccessCampaignText().replace("\\n", "\n");
        }

        // Unlike the account flow, the parity label comes from the session user's ID, not from the
        // refreshed model; ID 42 gives "0".
        AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.action_payment_success),
                AnalyticsTracker.getInstance().getScreenName(), App.getInstance().getString(R.string.mobile_payment),
                Integer.parseInt(SessionManager2.getInstance().getUser().getUserID()) % 2 == 0 ? "0" : "1");
        AgwApi.getProducts(PaymentType.MOBILE, "SVOD", new MobileProductTrackingCallback(this));

        new CustomBottomSheetDialogFragment().setMessage(messageText)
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
                .setButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), v -> retryMobilePayment(json, v))
                .show(bridge.activity.getSupportFragmentManager());
    }

    private void retryMobilePayment(String response, View v) {
        bridge.mobilePaymentSuccess(response);
    }

}
