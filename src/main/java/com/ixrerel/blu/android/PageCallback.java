/*
 * Takes a Page for ContentListActivity and shows the contents and props of its first control. The
 * response is walked from data to model to controls. A null control list, an empty list, a null
 * first control or null contents all count as a failed load and get a retry/cancel dialog instead
 * of an exception. Request failures take a separate path that hides the loading view and hands the
 * error to the activity's showError.
 */
package com.ixrerel.blu.android;

import android.view.View;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.fragments.MessageDialogFragment;
import com.ixrerel.blu.android.retrofit.callback.BaseCallback;
import com.ixrerel.blu.android.retrofit.model.Page;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;

class PageCallback implements BaseCallback<Page> {

    final ContentListActivity activity;

    PageCallback(final ContentListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Page response) {
        // The checks short-circuit in order, so get(0) runs only after the list is known to be
        // non-null and non-empty. getContents is called only once the first element is known to be
        // non-null.
        if (response.getData().getModel().getControls() != null &&
                !response.getData().getModel().getControls().isEmpty() &&
                response.getData().getModel().getControls().get(0) != null &&
                response.getData().getModel().getControls().get(0).getContents() != null) {
            // Only the first control is used, and any later controls are ignored. This branch does
            // not hide the loading view itself.
            activity.showContent(response.getData().getModel().getControls().get(0).getContents(), response.getData().getModel().getControls().get(0).getProps());
        } else {
            activity.loadingView.setVisibility(View.GONE);

            final MessageDialogFragment messageDialog = new MessageDialogFragment();
            messageDialog.setMessage(App.getInstance().getLocalizedResources().getString(R.string.errorLoadingContent));
            messageDialog.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), view -> activity.loadContent());
            messageDialog.setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), view -> activity.finish());
            messageDialog.show(activity.getSupportFragmentManager());
        }
    }

    @Override
    public void onFailure(BaseResponse errorResponse) {
        activity.loadingView.setVisibility(View.GONE);
        // The raw error response is passed on unchanged, and the activity decides what to show.
        activity.showError(errorResponse);
    }
}
