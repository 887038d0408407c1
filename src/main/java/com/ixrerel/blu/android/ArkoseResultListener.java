/*
 * Stores the Arkose challenge outcome for the login screen and then starts the login request. A
 * success keeps the returned token; a failure stores a fixed marker and requests a fallback login.
 */
package com.ixrerel.blu.android;

import arkose.ArkoseCallback;

import managers.SessionManager2;

class ArkoseResultListener implements ArkoseCallback {
    final LoginActivity loginActivity;

    @Override
    public void onFailure(String token) {
        SessionManager2.getInstance().setArkoseToken("INTERNAL_ARKOSE_API_FAILED");
        loginActivity.doLogin(true);
    }

    @Override
    public void onSuccess(String token) {
        SessionManager2.getInstance().setArkoseToken(token);
        loginActivity.doLogin(false);
    }

    ArkoseResultListener(LoginActivity activity) {
        this.loginActivity = activity;

    }
}
