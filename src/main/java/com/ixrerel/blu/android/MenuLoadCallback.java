/*
 * Handles the menu page fetched at start-up. A reply with a non-empty control list is saved as the
 * menu list. Start-up then continues with loadConfig when the stored user isOK, and with
 * loadSessionData otherwise. A null or empty control list and a failed call both hide the spinner
 * and show a menu-error sheet. Its retry reruns loadSettings with the spinner shown, and its
 * cancel closes the activity.
 */
package com.ixrerel.blu.android;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;
import com.ixrerel.blu.android.retrofit.callback.BaseCallback;
import com.ixrerel.blu.android.retrofit.model.Page;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;

import app.core.AppPreferences;
import router.AppRouter;

class MenuLoadCallback implements BaseCallback<Page> {

    final InitActivity activity;

    MenuLoadCallback(InitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Page response) {
        // Both null and empty control lists count as a failed load, so the saved menu list is only
        // ever replaced by a non-empty one.
        if (response.getData().getModel().getControls() != null &&
                !response.getData().getModel().getControls().isEmpty()) {
            AppPreferences.getInstance().setMenuList(response.getData().getModel().getControls());
            // Which step follows depends only on the stored user's isOK flag.
            if (AppPreferences.getInstance().getUser().isOK())
                activity.loadConfig();
            else
                activity.loadSessionData();
        } else {
            activity.hideLoading();
            CustomBottomSheetDialogFragment bottomSheet = new CustomBottomSheetDialogFragment();
            bottomSheet.setMessage(App.getInstance().getLocalizedResources().getString(R.string.errorLoadingMenu));
            bottomSheet.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), v -> {
                activity.showLoading();
                // Retry restarts from loadSettings, not from this menu request, so the whole
                // settings-then-menu path runs again.
                activity.loadSettings();
            });
            bottomSheet.setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), v ->
                    activity.finish());

            bottomSheet.show(activity.getSupportFragmentManager());
        }
    }

    @Override
    public void onFailure(BaseResponse error) {
        activity.hideLoading();
        CustomBottomSheetDialogFragment bottomSheet = new CustomBottomSheetDialogFragment();
        bottomSheet.setMessage(App.getInstance().getLocalizedResources().getString(R.string.errorLoadingMenu));
        bottomSheet.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), v -> {
            activity.showLoading();
            activity.loadSettings();
        });
        bottomSheet.setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), v ->
                activity.finish());

        // 669: no network connection, offer offline mode
        if (error.getCode() == 669) {
            // For code 669 this second setMessage replaces the menu error text set above. The
            // sheet is shown only after both messages are set, at the end.
            bottomSheet.setMessage(App.getInstance().getLocalizedResources().getString(R.string.errorCheckConnection));
            bottomSheet.setNeutralButton(App.getInstance().getLocalizedResources().getString(R.string.offlineMode), v -> {
                AppRouter.getInstance().enterOfflineMode(activity.selfRef);
            });
        }
        bottomSheet.show(activity.getSupportFragmentManager());
    }

}
