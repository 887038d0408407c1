/*
 * Handles the reply to a password change request: a status of "ok" in any letter case hides the
 * activity's loading view and shows a confirmation sheet whose OK button finishes the activity.
 * Any other status, and any failed call, goes to the activity's showResponseError.
 */
package com.ixrerel.blu.android;

import android.view.View;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;
import com.ixrerel.blu.android.retrofit.callback.BaseCallback;
import com.ixrerel.blu.android.retrofit.model.LoginResult;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;

class ChangePasswordCallback2 implements BaseCallback<LoginResult> {
    final ChangePasswordActivity activity;

    ChangePasswordCallback2(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(LoginResult data) {
        // Lowercasing first means "OK" and "Ok" also count as success. Any other status is rebuilt
        // as a BaseResponse so it takes the same error path as onFailure.
        if (data.getStatus().toLowerCase().equals("ok")) {
            activity.loadingView.setVisibility(View.GONE);

            CustomBottomSheetDialogFragment dialog = new CustomBottomSheetDialogFragment();
            dialog.setMessage(App.getInstance().getLocalizedResources().getString(R.string.change_password_confirmation_success));
            dialog.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), view -> activity.finish());
            dialog.show(activity.getSupportFragmentManager());
        } else
            activity.showResponseError(new BaseResponse(data.getStatus(), data.getCode(), data.getMessage()));
    }

    @Override
    public void onFailure(BaseResponse data) {
        activity.showResponseError(data);
    }
}
