/*
 * Takes the live page model loaded during start-up, caches its controls, and copies the contents
 * of the control named LiveCollection into the cache's recent content. It then branches on the
 * stored user. A user whose isOK is true goes on to loadUserWidgets, and anyone else is sent to
 * the video landing page. Failure hides the spinner and shows a retry sheet that reruns
 * loadSessionData, and cancel closes the activity.
 */
package com.ixrerel.blu.android;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;
import com.ixrerel.blu.android.retrofit.callback.BaseCallback;
import com.ixrerel.blu.android.retrofit.model.Page;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;

import app.core.AppPreferences;
import app.core.ContentCache;
import router.AppRouter;

class LiveCollectionCallback implements BaseCallback<Page.Data.Model> {

    final InitActivity activity;

    LiveCollectionCallback(InitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Page.Data.Model response) {
        // Controls are handed to the cache before the null or empty check below, so the cache
        // receives the list even when it is null or empty.
        ContentCache.getInstance().setControls(response.getControls());

        if (ContentCache.getInstance().getControls() != null && !ContentCache.getInstance().getControls().isEmpty()) {
            for (Page.Data.Model.Control control : ContentCache.getInstance().getControls()) {
                if ("LiveCollection".equals(control.getIxName())) {
                    ContentCache.getInstance().setRecentContent(control.getContents());
                    // Only the first control with that name feeds recent content. If none matches,
                    // recent content is not touched by this call.
                    break;
                }
            }
        }

        if (AppPreferences.getInstance().getUser().isOK())
            activity.loadUserWidgets();
        else
            activity.navigateTo(VideoLandingPageActivity.class);
    }

    @Override
    public void onFailure(BaseResponse error) {
        activity.hideLoading();
        CustomBottomSheetDialogFragment bottomSheet = new CustomBottomSheetDialogFragment();
        bottomSheet.setMessage(error.getMessage());
        bottomSheet.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), v -> {
            activity.showLoading();
            activity.loadSessionData();
        });
        bottomSheet.setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), v ->
                activity.finish());
        // 669: no network connection, offer offline mode
        if (error.getCode() == 669)
            bottomSheet.setNeutralButton(App.getInstance().getLocalizedResources().getString(R.string.offlineMode), v -> {
                // selfRef is passed because inside the lambda there is no direct activity
                // reference to use.
                AppRouter.getInstance().enterOfflineMode(activity.selfRef);
            });
        bottomSheet.show(activity.getSupportFragmentManager());
    }

}
