/*
 * Handles the result of an EPG list request made by EPGActivity. On success it hides the loading
 * view, stores the list in the shared ContentCache singleton and then asks the activity to bind
 * it. On failure it hides the loading view and shows a dialog with the server message. That
 * dialog's buttons retry through loadEpg or close the activity, and a third button appears only
 * for one error code.
 */
package com.ixrerel.blu.android;

import android.view.View;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.fragments.MessageDialogFragment;
import com.ixrerel.blu.android.retrofit.callback.BaseCallback;
import com.ixrerel.blu.android.retrofit.model.Epg;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;

import java.util.ArrayList;

import app.core.ContentCache;
import router.AppRouter;

class EpgCallback implements BaseCallback<ArrayList<Epg>> {

    final EPGActivity activity;

    EpgCallback(final EPGActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ArrayList<Epg> response) {
        activity.loadingView.setVisibility(View.GONE);

        // The list is stored before bindEpg runs, so the cache already holds this response when
        // the activity binds.
        ContentCache.getInstance().setEpgs(response);

        activity.bindEpg();
    }

    @Override
    public void onFailure(BaseResponse errorResponse) {
        activity.loadingView.setVisibility(View.GONE);

        final MessageDialogFragment messageDialog = new MessageDialogFragment();
        messageDialog.setMessage(errorResponse.getMessage());
        messageDialog.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), view -> activity.loadEpg());
        messageDialog.setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonGoBack), view -> activity.finish());
        // Only code 669 adds the offline-mode button, which passes activity.activity to the
        // router. Any other code gets just the two buttons.
        if (errorResponse.getCode() == 669)
            messageDialog.setNeutralButton(App.getInstance().getLocalizedResources().getString(R.string.offlineMode), view -> AppRouter.getInstance().startOfflineMode(activity.activity));
        // Each button lambda keeps a reference to the activity, so a tap acts on the same screen
        // that made the request.
        messageDialog.show(activity.getSupportFragmentManager());
    }
}
