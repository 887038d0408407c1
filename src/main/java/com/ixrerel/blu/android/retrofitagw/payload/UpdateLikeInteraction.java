/*
 * Carries an id, an interactionId, an action and a profileId, and can be passed between Android
 * components as a Parcelable. The parcel order is interactionId, id, action, profileId, which
 * differs from the constructor's argument order. writeToParcel and the private Parcel constructor
 * must keep that same order, and CREATOR rebuilds instances from a Parcel.
 */
package com.ixrerel.blu.android.retrofitagw.payload;

import android.os.Parcel;
import android.os.Parcelable;

public class UpdateLikeInteraction implements Parcelable {
    private String id;
    private String interactionId;
    private String action;
    private String profileId;

    @Override public int describeContents() {
        return 0;
    }

    /**
     * Writes interactionId before id; the private Parcel constructor reads them back in this same
     * sequence.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.interactionId);
        dest.writeString(this.id);
        dest.writeString(this.action);
        dest.writeString(this.profileId);
    }

    /**
     * Argument order puts id first, unlike the parcel order; only the parcel write and read orders
     * have to match each other.
     */
    public UpdateLikeInteraction(String id, String interactionId, String action, String profileId) {
        this.id = id;
        this.interactionId = interactionId;
        this.action = action;
        this.profileId = profileId;
    }


    /**
     * Mirrors writeToParcel step by step; reading id first would swap id and interactionId.
     */
    private UpdateLikeInteraction(Parcel in) {
        this.interactionId = in.readString();
        this.id = in.readString();
        this.action = in.readString();
        this.profileId = in.readString();
    }

    public static final Parcelable.Creator<UpdateLikeInteraction> CREATOR =
            new Parcelable.Creator<UpdateLikeInteraction>() {
                @Override public UpdateLikeInteraction createFromParcel(Parcel source) {
                    return new UpdateLikeInteraction(source);
                }

                @Override public UpdateLikeInteraction[] newArray(int size) {
                    return new UpdateLikeInteraction[size];
                }
            };
}
