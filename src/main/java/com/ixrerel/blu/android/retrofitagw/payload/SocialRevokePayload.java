/*
 * Request body naming the social provider platform; the constructor declares its
 * SocialProviderType argument @NonNull.
 */
package com.ixrerel.blu.android.retrofitagw.payload;

import androidx.annotation.NonNull;

import com.ixrerel.blu.android.managers.sociallogin.SocialProviderType;

public class SocialRevokePayload {
    private SocialProviderType platform;

    public SocialRevokePayload(@NonNull SocialProviderType socialProviderType) {
        this.platform = socialProviderType;
    }
}
