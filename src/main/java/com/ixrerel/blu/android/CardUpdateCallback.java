/*
 * Handles the card update response for the card payment screen. On success it hides the loader and
 * records a revenue event from the activity's price and currency, along with an analytics event.
 * It then shows a confirmation sheet whose button returns RESULT_OK and finishes. On failure it
 * shows the error's message with a retry button that refreshes the user through the activity's
 * updateCallback.
 */
package com.ixrerel.blu.android;

import android.app.Activity;
import android.view.View;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;
import com.ixrerel.blu.android.retrofit.callback.BaseCallback;
import com.ixrerel.blu.android.retrofit.model.LoginResult;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;

import app.api.AgwApi;
import managers.AnalyticsTracker;
import app.core.AppSession;

class CardUpdateCallback implements BaseCallback<LoginResult> {
    /**
     * Source of the loader, fragment manager and pricing fields that the handlers read.
     */
    final PaymentCCActivity activity;

    CardUpdateCallback(PaymentCCActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(LoginResult response) {
        activity.loadingView.setVisibility(View.GONE);

        AdjustEvent adjustEvent = new AdjustEvent(App.getInstance().getString(R.string.adjustPayment));
        adjustEvent.setRevenue(activity.price, activity.currency);
        Adjust.trackEvent(adjustEvent);

        AnalyticsTracker.getInstance().sendEvent(
                4,
                App.getInstance().getString(R.string.action_payment_update_success),
                AppSession.getInstance().getUser().getUserID(),
                activity.buildPaymentTitle(activity.period.getValue(), activity.installmentCount),
                Integer.parseInt(AppSession.getInstance().getUser().getUserID()) % 2 == 0 ? 0 : 1);

        CustomBottomSheetDialogFragment dialogFragment = new CustomBottomSheetDialogFragment();
        dialogFragment.setMessage(App.getInstance().getLocalizedResources().getString(R.string.payment_cc_update_success_message));
        dialogFragment.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonWatchNow), v -> {
            // RESULT_OK is returned to the launching screen before this one closes.
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        });
        dialogFragment.show(activity.getSupportFragmentManager());
    }

    @Override
    public void onFailure(BaseResponse error) {
        activity.loadingView.setVisibility(View.GONE);
        CustomBottomSheetDialogFragment dialogFragment = new CustomBottomSheetDialogFragment();
        // The sheet shows the failure's own message text rather than a fixed string.
        dialogFragment.setMessage(error.getMessage());
        dialogFragment.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), v -> {
            // The loader is shown again before the user refresh that reports the update is re-run.
            activity.loadingView.setVisibility(View.VISIBLE);
            AgwApi.getUser(activity.updateCallback);
        });
        dialogFragment.show(activity.getSupportFragmentManager());
    }
}
