/*
 * Receives the outcome of a provider login: success with the built account model, an error with a
 * message, or a cancel tagged with the provider type.
 */
package com.ixrerel.blu.android.managers.sociallogin.base;

import com.ixrerel.blu.android.managers.sociallogin.SocialProviderType;

public interface SocialLoginCallback {
    void onLoginSuccess(SocialLoginListener listener, SocialAccountModel socialModel);

    void onLoginError(SocialLoginListener listener, String errorMessage);

    void onCancel(SocialProviderType socialProviderType);
}
