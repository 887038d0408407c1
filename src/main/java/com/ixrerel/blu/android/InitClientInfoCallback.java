/*
 * First step of InitActivity's startup chain: once client info loads, it requests the app config
 * with an InitConfigCallback that holds this object to reach the activity. On failure it hides
 * loading and shows a config-error dialog whose Retry shows loading and restarts loadInitialData,
 * whose Cancel finishes the activity, and which gains an offline-mode button when the response
 * code is 669.
 */
package com.ixrerel.blu.android;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;
import com.ixrerel.blu.android.retrofit.callback.BaseCallback;
import com.ixrerel.blu.android.retrofit.model.ClientInfo;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;

import app.core.ApiCalls;
import router.AppRouter;

class InitClientInfoCallback implements BaseCallback<ClientInfo> {
    final InitActivity activity;

    InitClientInfoCallback(InitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ClientInfo clientInfo) {
        // The ClientInfo payload is not used here; success only moves on to the config request.
        ApiCalls.fetchAppConfig(new InitConfigCallback(this));
    }

    @Override
    public void onFailure(BaseResponse baseResponse) {
        activity.hideLoading();

        CustomBottomSheetDialogFragment dialogFragment = new CustomBottomSheetDialogFragment();
        dialogFragment.setMessage(App.getInstance().getLocalizedResources().getString(R.string.errorLoadingConfig));
        dialogFragment.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), v -> {
            activity.showLoading();
            activity.loadInitialData();
        });
        dialogFragment.setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), v -> activity.finish());

        // The server message is not shown on this path; the dialog always uses the fixed
        // config-error text.
        if (baseResponse.getCode() == 669) {
            dialogFragment.setNeutralButton(App.getInstance().getLocalizedResources().getString(R.string.offlineMode), v -> AppRouter.getInstance().startOfflineMode(activity.selfRef));
        }

        dialogFragment.show(activity.getSupportFragmentManager());
    }
}
