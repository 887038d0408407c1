/*
 * On a successful rental payment, hides the loader and sends an analytics event labelled with the
 * credit card string and the content title. It then shows a titled sheet whose continue button
 * returns RESULT_OK and finishes. On failure it shows the error's message with a retry that
 * refreshes the user.
 */
package com.ixrerel.blu.android;

import android.app.Activity;
import android.view.View;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;
import com.ixrerel.blu.android.retrofit.callback.BaseCallback;
import com.ixrerel.blu.android.retrofit.model.LoginResult;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;

import app.api.AgwApi;
import managers.AnalyticsTracker;

/**
 * Handles the rental payment response for PaymentCCActivity; retries reuse the activity's
 * tvodCallback.
 */
class TvodPaymentCallback implements BaseCallback<LoginResult> {
    /**
     * Supplies the loader, content title and fragment manager that the handlers use.
     */
    final PaymentCCActivity activity;

    TvodPaymentCallback(PaymentCCActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(LoginResult response) {
        activity.loadingView.setVisibility(View.GONE);

        AnalyticsTracker.getInstance().sendEvent(
                4,
                App.getInstance().getString(R.string.action_payment_tvod_success),
                App.getInstance().getString(R.string.credit_card),
                activity.contentTitle,
                1);

        CustomBottomSheetDialogFragment dialogFragment = new CustomBottomSheetDialogFragment();
        dialogFragment.setTitle(App.getInstance().getLocalizedResources().getString(R.string.tvod_payment_popup_title));
        dialogFragment.setMessage(App.getInstance().getLocalizedResources().getString(R.string.tvod_payment_popup_description));
        dialogFragment.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonContinue), view -> {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        });
        // The sheet is marked non-dismissible, so the continue button that sets the result and
        // finishes is the intended way out.
        dialogFragment.setDismissible(false);
        dialogFragment.show(activity.getSupportFragmentManager());
    }

    @Override
    public void onFailure(BaseResponse error) {
        activity.loadingView.setVisibility(View.GONE);
        CustomBottomSheetDialogFragment dialogFragment = new CustomBottomSheetDialogFragment();
        // The message text comes straight from the error response.
        dialogFragment.setMessage(error.getMessage());
        dialogFragment.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), v -> {
            // The loader is shown again before the user refresh that reports the rental is re-run.
            activity.loadingView.setVisibility(View.VISIBLE);
            AgwApi.getUser(activity.tvodCallback);
        });
        dialogFragment.show(activity.getSupportFragmentManager());
    }
}
