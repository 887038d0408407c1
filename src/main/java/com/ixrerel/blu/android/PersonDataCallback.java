/*
 * Shows a person's content list in ContentListActivity. The list comes from the model's contents,
 * while the props come from the Data object itself. A null contents object or a null list is
 * treated as a failed load and gets a dialog that retries through loadContent or cancels and
 * finishes. Request failures hide the loading view and go to the activity's showError, the same
 * way PageCallback handles them.
 */
package com.ixrerel.blu.android;

import android.view.View;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.fragments.MessageDialogFragment;
import com.ixrerel.blu.android.retrofit.callback.BaseCallback;
import com.ixrerel.blu.android.retrofit.model.Person;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;

class PersonDataCallback implements BaseCallback<Person.Data> {

    final ContentListActivity activity;

    PersonDataCallback(final ContentListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Person.Data data) {
        // contents is checked first, so getList is never called on null. An empty but non-null
        // list still passes and is shown.
        if (data.getModel().getContents() != null && data.getModel().getContents().getList() != null) {
            activity.showContent(data.getModel().getContents().getList(), data.getProps());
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
        // The error is forwarded as received, and showError decides how to present it.
        activity.showError(errorResponse);
    }
}
