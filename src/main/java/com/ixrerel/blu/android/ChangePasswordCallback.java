package com.ixrerel.blu.android;

import android.view.View;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;
import com.ixrerel.blu.android.retrofit.callback.BaseCallback;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;

/**
 * On success, both builders are passed back to ChangePasswordActivity.changePassword. On failure,
 * the loading view is hidden and the server's message is shown.
 */
class ChangePasswordCallback implements BaseCallback<BaseResponse> {
    final ChangePasswordActivity activity;
    final StringBuilder firstBuilder;
    final StringBuilder secondBuilder;

    ChangePasswordCallback(ChangePasswordActivity activity, StringBuilder firstBuilder, StringBuilder secondBuilder) {
        this.activity = activity;
        this.firstBuilder = firstBuilder;
        this.secondBuilder = secondBuilder;
    }

    @Override
    public void onSuccess(BaseResponse response) {
        activity.changePassword(firstBuilder, secondBuilder);
    }

    @Override
    public void onFailure(BaseResponse response) {
        // The loading view is hidden here only. The success path leaves it to changePassword.
        activity.loadingView.setVisibility(View.GONE);

        CustomBottomSheetDialogFragment dialog = new CustomBottomSheetDialogFragment();
        dialog.setContent(response.getMessage());
        dialog.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), view -> {
        });
        dialog.showDialog(activity.getSupportFragmentManager());
    }
}
