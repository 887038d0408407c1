/*
 * Handles the reply to the account-cancellation request sent by CancelAccountActivity. On success
 * it hides the loading view, shows a bottom sheet whose Go Home button finishes the activity,
 * records the chosen cancel reason as an analytics custom param and calls trackCancellation. On
 * failure it shows the server message with Retry, which calls submitCancellation again, and
 * Cancel, which finishes the activity. It reads the activity's reasons and selection fields that
 * CancelReasonsCallback fills, so reasons must be loaded before a cancellation is submitted.
 */
package com.ixrerel.blu.android;

import android.text.TextUtils;
import android.view.View;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;
import com.ixrerel.blu.android.retrofit.callback.BaseCallback;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;

import app.core.ContentCache;
import app.core.AppPreferences;
import app.core.VisilabsAnalytics;

class CancelAccountCallback implements BaseCallback<BaseResponse> {

    final CancelAccountActivity activity;

    CancelAccountCallback(CancelAccountActivity cancelAccountActivity) {
        activity = cancelAccountActivity;
    }

    @Override
    public void onSuccess(BaseResponse response) {
        ContentCache.getInstance().markContentRequested();
        // The default text is the localized template with "%.1" replaced by the user's end date; a
        // non-empty server message overrides it.
        String messageString = App.getInstance().getLocalizedResources().getString(R.string.cancelAccountSuccessMessage).replace("%.1", AppPreferences.getInstance().getUser().getEndDate());
        if (!TextUtils.isEmpty(response.getMessage())) {
            messageString = response.getMessage();
        }
        activity.loadingView.setVisibility(View.GONE);
        CustomBottomSheetDialogFragment bottomSheetDialogFragment = new CustomBottomSheetDialogFragment();
        bottomSheetDialogFragment.setMessage(messageString);
        bottomSheetDialogFragment.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonGoHome), (View v) -> activity.finish());
        bottomSheetDialogFragment.show(activity.getSupportFragmentManager());
        String param = App.getInstance().getString(R.string.visilabs_key_cancel_account);
        // A selected child of -1 means the group itself was picked. For example, group 2 with
        // child -1 sends reasons[2].getId(), while group 2 with child 0 sends the id of
        // reasons[2].getChild()[0].
        String value = activity.selection.getSelectedChild() == -1 ? activity.reasons.get(activity.selection.getSelectedGroup()).getId() :
                activity.reasons.get(activity.selection.getSelectedGroup()).getChild().get(activity.selection.getSelectedChild()).getId();
        VisilabsAnalytics.addCustomParam(param, value);
        // This runs after the reason id is added, so the whole param collection stored under the
        // second key includes that id.
        VisilabsAnalytics.addCustomParam(App.getInstance().getString(R.string.visilabs_value_cancel_account), VisilabsAnalytics.getCustomParams());
        activity.trackCancellation();
    }

    @Override
    public void onFailure(BaseResponse errorResponse) {
        activity.loadingView.setVisibility(View.GONE);
        CustomBottomSheetDialogFragment bottomSheetDialogFragment = new CustomBottomSheetDialogFragment();
        bottomSheetDialogFragment.setMessage(errorResponse.getMessage());
        bottomSheetDialogFragment.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), (View view) -> activity.submitCancellation());
        bottomSheetDialogFragment.setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), (View view) -> activity.finish());
        bottomSheetDialogFragment.show(activity.getSupportFragmentManager());
    }

}
