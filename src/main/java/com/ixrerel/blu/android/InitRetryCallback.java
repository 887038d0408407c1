/*
 * Continues app start after a retried request, and success simply moves on to loadSessionData.
 * Failure hides the spinner and shows a bottom sheet with the error text. Its retry button shows
 * the spinner again and reruns loadConfig, and its cancel button closes the activity.
 */
package com.ixrerel.blu.android;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;
import com.ixrerel.blu.android.retrofit.callback.BaseCallback;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;

class InitRetryCallback implements BaseCallback<BaseResponse> {

    final InitActivity activity;

    InitRetryCallback(InitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(BaseResponse response) {
        activity.loadSessionData();
    }

    @Override
    public void onFailure(BaseResponse error) {
        activity.hideLoading();
        CustomBottomSheetDialogFragment bottomSheet = new CustomBottomSheetDialogFragment();
        bottomSheet.setMessage(error.getMessage());
        bottomSheet.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), v -> {
            activity.showLoading();
            // Retry reruns loadConfig rather than the session step that success calls, so the
            // earlier step repeats first.
            activity.loadConfig();
        });
        bottomSheet.setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), v ->
                activity.finish());
        bottomSheet.show(activity.getSupportFragmentManager());
    }

}
