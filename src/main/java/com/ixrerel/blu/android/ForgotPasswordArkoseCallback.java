/*
 * Receives the Arkose challenge result for ForgotPasswordActivity, storing either the returned
 * token or a failure marker in the session and then submitting the reset email, with isEmulation
 * true only after a failure.
 */
package com.ixrerel.blu.android;

import arkose.ArkoseCallback;
import managers.SessionManager2;

class ForgotPasswordArkoseCallback implements ArkoseCallback {

    final ForgotPasswordActivity activity;

    @Override
    public void onFailure(String message) {
        SessionManager2.getInstance().setArkoseToken("INTERNAL_ARKOSE_API_FAILED");
        activity.submitResetEmail(true);
    }

    @Override
    public void onSuccess(String response) {
        SessionManager2.getInstance().setArkoseToken(response);
        activity.submitResetEmail(false);
    }

    ForgotPasswordArkoseCallback(ForgotPasswordActivity activity) {
        this.activity = activity;
    }
}
