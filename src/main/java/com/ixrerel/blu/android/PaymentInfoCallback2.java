/*
 * Handles the reply to a request made from PaymentInfoActivity. Success hides the loading view and
 * refreshes the user through loadUser. Failure shows a bottom sheet with a Retry button that calls
 * loadAccountInfo and a Cancel button with no action of its own.
 */
package com.ixrerel.blu.android;

import android.text.TextUtils;
import android.view.View;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;
import com.ixrerel.blu.android.retrofit.callback.BaseCallback;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;

class PaymentInfoCallback2 implements BaseCallback<BaseResponse> {

    final PaymentInfoActivity activity;

    PaymentInfoCallback2(PaymentInfoActivity paymentInfoActivity) {
        activity = paymentInfoActivity;
    }

    @Override
    public void onSuccess(BaseResponse response) {
        activity.loadingView.setVisibility(View.GONE);
        // The user is reloaded only after the request succeeds, so the screen reflects the
        // server's updated state.
        activity.loadUser();
    }

    @Override
    public void onFailure(BaseResponse errorResponse) {
        activity.loadingView.setVisibility(View.GONE);
        CustomBottomSheetDialogFragment bottomSheetDialogFragment = new CustomBottomSheetDialogFragment();
        // A null or empty server message falls back to the localized errorUnexpected text, so the
        // sheet never shows a blank message.
        bottomSheetDialogFragment.setMessage(TextUtils.isEmpty(errorResponse.getMessage()) ? App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected) : errorResponse.getMessage());
        bottomSheetDialogFragment.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), (View view) -> activity.loadAccountInfo());
        bottomSheetDialogFragment.setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), (View view) -> {
        });
        bottomSheetDialogFragment.show(activity.getSupportFragmentManager());
    }
}
