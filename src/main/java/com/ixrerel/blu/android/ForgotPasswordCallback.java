/*
 * Handles the reset-password request result for ForgotPasswordActivity: both paths hide the
 * loading view and show a bottom-sheet dialog with the server message, or localized
 * unexpected-error text when that message is empty. On success, OK returns the typed email to the
 * caller as EXTRA_EMAIL with RESULT_OK and closes the screen; on failure, Retry calls
 * submitResetEmail(false) again.
 */
package com.ixrerel.blu.android;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;
import com.ixrerel.blu.android.retrofit.callback.BaseCallback;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;

class ForgotPasswordCallback implements BaseCallback<BaseResponse> {
    final ForgotPasswordActivity activity;

    ForgotPasswordCallback(ForgotPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(BaseResponse baseResponse) {
        activity.loadingView.setVisibility(View.GONE);

        CustomBottomSheetDialogFragment dialogFragment = new CustomBottomSheetDialogFragment();
        dialogFragment.setMessage(TextUtils.isEmpty(baseResponse.getMessage()) ? App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected) : baseResponse.getMessage());
        dialogFragment.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), v -> {
            Intent i = new Intent();
            // The email is read from the input field when OK is tapped, not when the response
            // arrived.
            i.putExtra("EXTRA_EMAIL", activity.emailInputLayout.getEditText().getText().toString());
            activity.setResult(Activity.RESULT_OK, i);
            activity.finish();
        });
        dialogFragment.show(activity.getSupportFragmentManager());
    }

    @Override
    public void onFailure(BaseResponse baseResponse) {
        activity.loadingView.setVisibility(View.GONE);

        CustomBottomSheetDialogFragment dialogFragment = new CustomBottomSheetDialogFragment();
        dialogFragment.setMessage(TextUtils.isEmpty(baseResponse.getMessage()) ? App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected) : baseResponse.getMessage());
        dialogFragment.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), v -> activity.submitResetEmail(false));
        // Cancel runs nothing, so the activity stays open with its current input for another
        // attempt.
        dialogFragment.setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), v -> {});
        dialogFragment.show(activity.getSupportFragmentManager());
    }
}
