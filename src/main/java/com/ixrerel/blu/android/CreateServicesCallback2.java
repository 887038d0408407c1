/*
 * Handles the reply to the create-services request sent from PaymentMobileConfirmActivity. On
 * success it records the payment start time and the returned counter, both in AppSession and on
 * the activity, and then starts the activity's timer. On failure it stops the timer and offers
 * Retry, which calls sendConfirmation again, or Cancel, which ends the activity with
 * RESULT_CANCELED.
 */
package com.ixrerel.blu.android;

import android.app.Activity;
import android.view.View;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;
import com.ixrerel.blu.android.retrofit.callback.BaseCallback;
import com.ixrerel.blu.android.retrofit.model.CreateServices;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;

import app.core.AppSession;
import com.ixrerel.blu.android.utils.DateUtils;

class CreateServicesCallback2 implements BaseCallback<CreateServices> {
    final PaymentMobileConfirmActivity activity;

    CreateServicesCallback2(PaymentMobileConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(CreateServices model) {
        activity.loadingView.setVisibility(View.GONE);
        AppSession.getInstance().setPaymentStartDate(DateUtils.now().getTime());
        AppSession.getInstance().setPaymentCounter(model.getCounter());
        // The counter is assigned to the activity before startTimer is called.
        activity.counter = model.getCounter();
        activity.startTimer();
    }

    @Override
    public void onFailure(BaseResponse response) {
        activity.loadingView.setVisibility(View.GONE);
        // The timer is cancelled before the error dialog appears, so no countdown is running while
        // the user chooses to retry or cancel.
        activity.cancelTimer();

        CustomBottomSheetDialogFragment dialog = new CustomBottomSheetDialogFragment();
        dialog.setContent(App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected));
        dialog.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), view -> activity.sendConfirmation());
        dialog.setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), view -> {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        });
        dialog.showDialog(activity.getSupportFragmentManager());
    }
}
