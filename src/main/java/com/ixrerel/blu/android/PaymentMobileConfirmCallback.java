/*
 * Reads the server's answer while a mobile payment confirmation is checked, and drives the payment
 * activity from it. The action string decides whether the activity records success, shows a
 * retry-or-cancel error sheet, or keeps its countdown timer running. The callback reads and writes
 * the activity's fields directly: loadingView, finished, counter, countDownTimer and dialog.
 * showProgress marks requests that put up the loading view, and it also governs restarting the
 * timer on "pending".
 */
package com.ixrerel.blu.android;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;
import com.ixrerel.blu.android.retrofit.callback.BaseCallback;
import com.ixrerel.blu.android.retrofit.model.CreateServices;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;

import app.core.AppSession;

class PaymentMobileConfirmCallback implements BaseCallback<CreateServices> {
    final PaymentMobileConfirmActivity activity;
    /**
     * True when the request this callback answers showed the loading view; only then is the view
     * hidden on entry to onSuccess and onFailure.
     */
    final boolean showProgress;
    PaymentMobileConfirmCallback(PaymentMobileConfirmActivity activity, boolean showProgress) {
        this.activity = activity;
        this.showProgress = showProgress;
    }

    @Override
    public void onSuccess(CreateServices data) {
        if (showProgress) activity.loadingView.setVisibility(View.GONE);

        // An action other than "success", "fail" or "pending" matches no case, so nothing further
        // happens.
        switch (data.getAction()) {
            case "success":
                activity.finished = true;
                activity.cancelTimer();
                // Resets the session's payment start date to 0 on success; the Cancel button below
                // does the same.
                AppSession.getInstance().setPaymentStartDate(0L);

                activity.showSuccessDialog();
                break;
            case "fail":
                activity.cancelTimer();
                activity.timerView.setBackground(ContextCompat.getDrawable(activity.activity, R.drawable.circle_timer_red_bg));

                CustomBottomSheetDialogFragment dialog = new CustomBottomSheetDialogFragment();
                dialog.setMessage(TextUtils.isEmpty(data.getMessage()) ? App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected) : data.getMessage());
                dialog.setTitle(App.getInstance().getLocalizedResources().getString(R.string.errorTvodPreOrderErrorHeading));
                dialog.setTitleColor(R.color.red_text_color);
                dialog.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), view -> activity.sendConfirmation());
                dialog.setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), view -> {
                    AppSession.getInstance().setPaymentStartDate(0L);
                    activity.setResult(Activity.RESULT_CANCELED);
                    activity.finish();
                });
                dialog.setButtonColor(R.color.red_text_color);
                // The sheet cannot be dismissed. The user must pick Retry, which calls
                // sendConfirmation again, or Cancel, which resets the start date and finishes with
                // RESULT_CANCELED.
                dialog.setDismissible(false);
                activity.dialog = dialog;
                activity.dialog.show(activity.getSupportFragmentManager());
                break;
            case "pending":
                // A pending answer restarts the timer with the server's counter when this request
                // showed progress or no timer exists yet. A silent check while a timer is already
                // running leaves that timer alone.
                if (showProgress || activity.countDownTimer == null) {
                    activity.counter = data.getCounter();
                    activity.startTimer();
                }
                break;
        }
    }

    @Override
    public void onFailure(BaseResponse data) {
        if (showProgress) activity.loadingView.setVisibility(View.GONE);
        // Every failure stops the timer, but only status "error" shows a sheet, whose OK finishes
        // with RESULT_CANCELED. Other statuses end here with no message.
        activity.cancelTimer();

        if (data.getStatus().equals("error")) {
            activity.loadingView.setVisibility(View.GONE);

            CustomBottomSheetDialogFragment dialog = new CustomBottomSheetDialogFragment();
            dialog.setMessage(TextUtils.isEmpty(data.getMessage()) ? App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected) : data.getMessage());
            dialog.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), view -> {
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
            });
            activity.dialog = dialog;
            activity.dialog.show(activity.getSupportFragmentManager());
        }
    }
}
