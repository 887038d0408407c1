/*
 * Carries a verify token and a profile id and can be passed between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the fields in the same order,
 * verifyToken then profileId.
 */
package com.ixrerel.blu.android.models;

import android.os.Parcel;
import android.os.Parcelable;

public class DeepLinkInfo implements Parcelable {

    /**
     * Android uses this to rebuild instances from a parcel and to allocate typed arrays.
     */
    public static final Parcelable.Creator<DeepLinkInfo> CREATOR = new Parcelable.Creator<DeepLinkInfo>() {
        @Override
        public DeepLinkInfo createFromParcel(Parcel source) {
            return new DeepLinkInfo(source);
        }

        @Override
        public DeepLinkInfo[] newArray(int size) {
            return new DeepLinkInfo[size];
        }
    };
    private String verifyToken;
    private String profileId;

    public DeepLinkInfo() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in the Parcel constructor; swapping the writes would
        // swap the two values after a round trip.
        dest.writeString(this.verifyToken);
        dest.writeString(this.profileId);
    }

    public DeepLinkInfo(String verifyToken, String profileId) {
        this.verifyToken = verifyToken;
        this.profileId = profileId;
    }

    protected DeepLinkInfo(Parcel in) {
        this.verifyToken = in.readString();
        this.profileId = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    public String getProfileId() {
        return profileId;
    }

    public String getVerifyToken() {
        return verifyToken;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public void setVerifyToken(String verifyToken) {
        this.verifyToken = verifyToken;
    }
}
