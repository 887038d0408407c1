/*
 * Second step of the startup chain, reaching InitActivity through the InitClientInfoCallback that
 * created it. A loaded config applies region settings, then loads remote config, then checks the
 * app version. Failure follows the client-info callback: hide loading, then a dialog with Retry
 * restarting loadInitialData from the first step, Cancel finishing, and an offline-mode button for
 * code 669.
 */
package com.ixrerel.blu.android;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;
import com.ixrerel.blu.android.retrofit.callback.BaseCallback;
import com.ixrerel.blu.android.retrofit.model.AppConfig;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;

import router.AppRouter;

class InitConfigCallback implements BaseCallback<AppConfig> {
    final InitClientInfoCallback owner;

    InitConfigCallback(InitClientInfoCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(AppConfig appConfig) {
        App.getInstance().applyRegionConfig();
        owner.activity.loadRemoteConfig();
        owner.activity.checkAppVersion();
    }

    @Override
    public void onFailure(BaseResponse baseResponse) {
        owner.activity.hideLoading();

        CustomBottomSheetDialogFragment dialogFragment = new CustomBottomSheetDialogFragment();
        // Unlike the client-info failure, the server message is shown as is, with no fallback text
        // when it is empty.
        dialogFragment.setMessage(baseResponse.getMessage());
        dialogFragment.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), v -> {
            owner.activity.showLoading();
            owner.activity.loadInitialData();
        });
        dialogFragment.setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), v -> owner.activity.finish());

        if (baseResponse.getCode() == 669) {
            dialogFragment.setNeutralButton(App.getInstance().getLocalizedResources().getString(R.string.offlineMode), v -> AppRouter.getInstance().startOfflineMode(owner.activity.selfRef));
        }

        dialogFragment.show(owner.activity.getSupportFragmentManager());
    }
}
