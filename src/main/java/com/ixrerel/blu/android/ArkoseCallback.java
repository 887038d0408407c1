/*
 * Receives the result of an Arkose challenge. It stores the token, or a failure marker, in
 * SessionManager2, then asks SocialMatchActivity to log in, passing true only after a failure.
 */
package com.ixrerel.blu.android;


import managers.SessionManager2;

class ArkoseCallback implements arkose.ArkoseCallback {
    final SocialMatchActivity activity;

    @Override
    public void onSuccess(String response) {
        SessionManager2.getInstance().setArkoseToken(response);
        activity.loginWithPassword(false);
    }

    @Override
    public void onFailure(String e) {
        SessionManager2.getInstance().setArkoseToken("INTERNAL_ARKOSE_API_FAILED");
        activity.loginWithPassword(true);
    }

    ArkoseCallback(SocialMatchActivity activity) {
        this.activity = activity;
    }
}
