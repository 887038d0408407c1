/*
 * Receives the Apple sign-in outcome: a parsed response or an error.
 */
package com.ixrerel.blu.android.managers.sociallogin.apple;

interface WebViewCallback {
    void onFailure(String error);
    void onSuccess(AppleResponse response);
}
