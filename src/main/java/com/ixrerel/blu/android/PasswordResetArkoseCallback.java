/*
 * Receives the Arkose result for AccountInfoActivity's password request. Success stores the
 * returned token and requests with failed=false; failure stores INTERNAL_ARKOSE_API_FAILED and
 * requests with failed=true.
 */
package com.ixrerel.blu.android;

import arkose.ArkoseCallback;

import lombok.RequiredArgsConstructor;

import managers.SessionManager2;

@RequiredArgsConstructor
class PasswordResetArkoseCallback implements ArkoseCallback {

    private final AccountInfoActivity accountInfoActivity;

    @Override
    public void onFailure(String s) {
        SessionManager2.getInstance().setArkoseToken("INTERNAL_ARKOSE_API_FAILED");
        accountInfoActivity.requestPasswordReset(true);
    }

    @Override
    public void onSuccess(String s) {
        SessionManager2.getInstance().setArkoseToken(s);
        accountInfoActivity.requestPasswordReset(false);
    }
}
