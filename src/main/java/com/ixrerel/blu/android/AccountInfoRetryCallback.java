/*
 * Handles the result of an account info request made from AccountInfoActivity, reading and writing
 * the activity's fields directly. On success it hides the loading view and calls the activity's
 * loadAccountInfo. On failure it hides the loading view and shows a bottom sheet dialog. Its retry
 * button repeats that same load and its cancel button finishes the activity. Only when the
 * response code is 669 does it add a button that opens offline mode through AppRouter.
 */
package com.ixrerel.blu.android;

import android.text.TextUtils;
import android.view.View;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;
import com.ixrerel.blu.android.retrofit.callback.BaseCallback;
import com.ixrerel.blu.android.retrofit.model.AccountInfo;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;

import router.AppRouter;

class AccountInfoRetryCallback implements BaseCallback<AccountInfo> {

    final AccountInfoActivity activity;

    AccountInfoRetryCallback(AccountInfoActivity activity) {

        this.activity = activity;

    }

    /**
     * On success of account info request.
     * 
     * @param data Data
     */
    @Override
    public void onSuccess(AccountInfo data) {

        activity.loadingView.setVisibility(View.GONE);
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
        // A null or empty server message falls back to the localized unexpected-error string, so
        // the dialog never shows blank text.
        td.setMessage(TextUtils.isEmpty(baseResponse.getMessage()) ?
                App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected) :
                baseResponse.getMessage());
        td.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry),
            v -> {
                activity.loadingView.setVisibility(View.GONE);
                activity.loadAccountInfo();
            });
        td.setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), v ->
                activity.finish());

        // Show offline button if error code matches.
        if (baseResponse.getCode() == 669)
            td.setNeutralButton(App.getInstance().getLocalizedResources().getString(R.string.offlineMode),
                v -> AppRouter.getInstance().openOfflineMode(AccountInfoActivity.instance));

        td.show(activity.getSupportFragmentManager());

    }
}
