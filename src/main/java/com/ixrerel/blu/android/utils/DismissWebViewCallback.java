/*
 * Closes the pop-up web view dialog once the user refresh requested by
 * JsBridge.dismissWebView(true) succeeds. On failure it shows a bottom sheet whose retry calls
 * dismissWebView again with the same flag.
 */
package com.ixrerel.blu.android.utils;

import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.model.User;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;

import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;
import app.ui.PopUpDialogFragment;

class DismissWebViewCallback implements BaseCallbackAgw<User> {

    final boolean validate;
    final JsBridge bridge;

    DismissWebViewCallback(JsBridge bridge, boolean validate) {
        this.bridge = bridge;
        this.validate = validate;
    }

    @Override
    public void onSuccess(User model) {
        // Looks the dialog up by PopUpDialogFragment.DEFAULT_TAG; the cast assumes that any
        // fragment under that tag is a DialogFragment.
        DialogFragment dialogFragment = (DialogFragment) bridge.activity.getSupportFragmentManager()
                .findFragmentByTag(PopUpDialogFragment.DEFAULT_TAG);
        // The dialog can be gone by the time the response arrives, so a missing fragment is
        // skipped. dismissAllowingStateLoss avoids the IllegalStateException that dismiss throws
        // once the activity has saved its state.
        if (dialogFragment != null) {
            dialogFragment.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onFailure(BaseResponseAgw errorResponse) {
        new CustomBottomSheetDialogFragment().setMessage(errorResponse.getMessage())
                .setButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), v -> retryDismissWebView(validate, v))
                .show(bridge.activity.getSupportFragmentManager());
    }

    private void retryDismissWebView(boolean validate, View v) {
        bridge.dismissWebView(validate);
    }

}
