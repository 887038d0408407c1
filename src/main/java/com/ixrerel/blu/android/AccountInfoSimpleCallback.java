/*
 * Handles an account info request for AccountInfoActivity without offering a retry. Success hides
 * the activity's save button and reloads account info through loadAccountInfo. Failure hides the
 * loading view and shows a bottom sheet with the server message, or the localized unexpected-error
 * text when that message is null or empty.
 */
package com.ixrerel.blu.android;

import android.text.TextUtils;
import android.view.View;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;
import com.ixrerel.blu.android.retrofit.callback.BaseCallback;
import com.ixrerel.blu.android.retrofit.model.AccountInfo;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;

class AccountInfoSimpleCallback implements BaseCallback<AccountInfo> {

    final AccountInfoActivity activity;

    AccountInfoSimpleCallback(AccountInfoActivity activity) {

        this.activity = activity;

    }

    /**
     * On success of account info request.
     * 
     * @param data Data
     */
    @Override
    public void onSuccess(AccountInfo data) {

        activity.saveButton.setVisibility(View.GONE);
        activity.loadAccountInfo();

    }

    /**
     * On failure of account info request.
     * 
     * @param baseResponse Base response object.
     */
    @Override
    public void onFailure(BaseResponse baseResponse) {

        activity.loadingView.setVisibility(View.GONE);

        CustomBottomSheetDialogFragment td = new CustomBottomSheetDialogFragment();
        td.setMessage(TextUtils.isEmpty(baseResponse.getMessage()) ?
                App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected) :
                baseResponse.getMessage());
        // The OK action is an empty lambda, so the dialog just closes and the activity stays open.
        td.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), v -> {});
        td.show(activity.getSupportFragmentManager());

    }
}
