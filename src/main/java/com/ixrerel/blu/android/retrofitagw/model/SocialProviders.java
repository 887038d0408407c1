/*
 * Tracks which of four social sign-in providers (Facebook, Google, Google identity and Apple) are
 * linked, read from JSON booleans and carried as a Parcelable. matchProvider and revokeProvider
 * set or clear the one flag for a given SocialProviderType and leave the others as they were.
 * writeToParcel and the protected constructor move the four flags as bytes in one fixed order.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerel.blu.android.managers.sociallogin.SocialProviderType;

import com.google.gson.annotations.SerializedName;

public class SocialProviders implements Parcelable {
    @SerializedName("facebook")
    private boolean facebook;

    @SerializedName("google")
    private boolean google;

    @SerializedName("googleidentity")
    private boolean googleidentity;

    @SerializedName("apple")
    private boolean apple;

    public SocialProviders() {
    }

    public boolean isFacebook() {
        return facebook;
    }

    public boolean isGoogle() {
        return google;
    }

    public boolean isGoogleIdentity() {
        return googleidentity;
    }

    public boolean isApple() {
        return apple;
    }

    /**
     * Marking an already linked provider again changes nothing, and any other enum value reaches
     * default and is ignored. As with any switch on an enum, a null type throws
     * NullPointerException.
     */
    public void matchProvider(SocialProviderType socialProviderType) {
        switch (socialProviderType) {
            case FACEBOOK:
                facebook = true;
                break;
            case GOOGLE:
                google = true;
                break;
            case GOOGLE_IDENTITY:
                googleidentity = true;
                break;
            case APPLE:
                apple = true;
                break;
            default:
                break;
        }
    }

    /**
     * Mirrors matchProvider but clears the flag, so a match followed by a revoke of the same type
     * leaves it false.
     */
    public void revokeProvider(SocialProviderType socialProviderType) {
        switch (socialProviderType) {
            case FACEBOOK:
                facebook = false;
                break;
            case GOOGLE:
                google = false;
                break;
            case GOOGLE_IDENTITY:
                googleidentity = false;
                break;
            case APPLE:
                apple = false;
                break;
            default:
                break;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag is one byte, 1 or 0, in facebook, google, googleidentity, apple order, which
        // the constructor reads back in the same order.
        dest.writeByte(this.facebook ? (byte) 1 : (byte) 0);
        dest.writeByte(this.google ? (byte) 1 : (byte) 0);
        dest.writeByte(this.googleidentity ? (byte) 1 : (byte) 0);
        dest.writeByte(this.apple ? (byte) 1 : (byte) 0);
    }

    protected SocialProviders(Parcel in) {
        this.facebook = in.readByte() != 0;
        this.google = in.readByte() != 0;
        this.googleidentity = in.readByte() != 0;
        this.apple = in.readByte() != 0;
    }

    public static final Creator<SocialProviders> CREATOR = new Creator<SocialProviders>() {
        @Override
        public SocialProviders createFromParcel(Parcel source) {
            return new SocialProviders(source);
        }

        @Override
        public SocialProviders[] newArray(int size) {
            return new SocialProviders[size];
        }
    };
}
