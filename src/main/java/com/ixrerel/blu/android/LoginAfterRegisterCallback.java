/*
 * Finishes registration by handling the login that follows it, and reaches the register screen
 * through the parent callback. When the status is ok, it marks home as requested, syncs the user,
 * starts the app session, logs a registration event and hands the new user id to downloads and
 * preferences. It then leaves the register screen. For TVOD it returns OK with a flag asking the
 * caller to show payment, and otherwise it opens the payment screen. Any other status, or a
 * failure, goes to sendError.
 */
package com.ixrerel.blu.android;

import android.app.Activity;
import android.content.Intent;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.callback.BaseCallback;
import com.ixrerel.blu.android.retrofit.model.LoginResult;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;

import managers.AnalyticsTracker;
import app.core.AppPreferences;
import app.core.ContentCache;

class LoginAfterRegisterCallback implements BaseCallback<LoginResult> {

    final RegisterResponseCallback parent;

    LoginAfterRegisterCallback(RegisterResponseCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(LoginResult response) {
        // The comparison ignores case, so "OK", "Ok" and "ok" all pass.
        if (response.getStatus().toLowerCase().equals("ok")) {
            ContentCache.getInstance().markHomeRequested();
            App.getInstance().syncEuroUser();
            App.getInstance().onAppStarted();

            AnalyticsTracker.getInstance().sendEvent(3, App.getInstance().getString(R.string.action_registration_success), App.getInstance().getUserId(), response.getUser().getUserID(), 0);

            String userId = response.getUser().getUserID();
            App.getInstance().getDownloadListener().setUserId(userId);
            AppPreferences.getInstance().resetIfUserChanged(userId);

            if (parent.activity.serviceType.equals("TVOD")) {
                // This reuses the intent that started the register screen, so the caller gets its
                // own extras back with the added payment flag.
                Intent i = parent.activity.getIntent();
                i.putExtra(MovieDetailActivity.showPaymentBottomSheetExtra, true);
                parent.activity.setResult(Activity.RESULT_OK, i);
                parent.activity.finish();
            } else {
                Intent intent = new Intent(parent.activity.selfRef, PaymentActivity.class);
                // The same intent serves as the result and as the launch, so the caller receives
                // RESULT_OK while the payment screen opens with type_service 0.
                intent.putExtra("type_service", 0);
                parent.activity.setResult(Activity.RESULT_OK, intent);
                parent.activity.startActivity(intent);
                parent.activity.finish();
            }
        } else
            parent.activity.sendError(response.getMessage());
    }

    @Override
    public void onFailure(BaseResponse error) {
        parent.activity.sendError(error.getMessage());
    }

}
