/*
 * Keeps one shared instance that starts a login through whichever provider listener it is given
 * and remembers that provider. Later activity results are forwarded to the remembered provider so
 * it can finish its flow. Logout goes straight to the listener passed in and does not change the
 * remembered one.
 */
package com.ixrerel.blu.android.managers.sociallogin.base;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

public class SocialLogin {

    public static final int REQUEST_CODE_SOCIAL_LOGIN = 5001;

    /**
     * Created lazily on first getInstance call and kept for the life of the process.
     */
    private static SocialLogin instance;

    private SocialLoginListener socialListener;

    public static SocialLogin getInstance() {
        if (instance == null) {
            instance = new SocialLogin();
        }
        return instance;
    }

    public SocialLogin loginTo(@NonNull AppCompatActivity activity, @NonNull SocialLoginListener socialListener, @NonNull SocialLoginCallback loginCallback) {
        // Replaced on every loginTo, so activity results always go to the provider of the most
        // recent login.
        this.socialListener = socialListener;
        socialListener.login(activity, loginCallback);
        return this;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before any loginTo are dropped.
        if (socialListener != null) {
            socialListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void logout(@NonNull AppCompatActivity activity, @NonNull SocialLoginListener socialListener) {
        socialListener.logout(activity);
    }
}
