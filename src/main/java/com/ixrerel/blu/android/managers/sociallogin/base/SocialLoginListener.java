/*
 * Contract each provider implements: start a login that reports to a callback, log out, and handle
 * activity results forwarded by SocialLogin.
 */
package com.ixrerel.blu.android.managers.sociallogin.base;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

public interface SocialLoginListener {
    void login(AppCompatActivity activity, SocialLoginCallback loginCallback);

    void logout(AppCompatActivity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
