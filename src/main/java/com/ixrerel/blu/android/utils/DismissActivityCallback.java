/*
 * Finishes the bridge's activity once the user refresh requested by JsBridge.dismissActivity(true)
 * succeeds. On failure the activity stays open, and a bottom sheet offers a retry that calls
 * dismissActivity again with the same flag.
 */
package com.ixrerel.blu.android.utils;

import android.view.View;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.model.User;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;

import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;

class DismissActivityCallback implements BaseCallbackAgw<User> {

    final boolean validate;
    final JsBridge bridge;

    DismissActivityCallback(JsBridge bridge, boolean validate) {
        this.bridge = bridge;
        this.validate = validate;
    }

    @Override
    public void onSuccess(User model) {
        bridge.activity.finish();
    }

    @Override
    public void onFailure(BaseResponseAgw errorResponse) {
        // Retry re-runs the whole dismiss path, so the activity finishes only after a later
        // refresh succeeds.
        new CustomBottomSheetDialogFragment().setMessage(errorResponse.getMessage())
                .setButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), v -> retryDismissActivity(validate, v))
                .show(bridge.activity.getSupportFragmentManager());
    }

    private void retryDismissActivity(boolean validate, View v) {
        bridge.dismissActivity(validate);
    }

}
