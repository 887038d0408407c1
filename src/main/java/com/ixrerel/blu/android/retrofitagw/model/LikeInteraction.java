/*
 * Carries one like or dislike action with its id and a profile id, built either directly by the
 * public constructor or from a Parcel.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LikeInteraction implements Parcelable{
    /**
     * These are the expected values for action, but the constructor accepts any string without
     * checking it against them.
     */
    public static final String INTERACTION_LIKE = "like";
    public static final String INTERACTION_DISLIKE = "dislike";
    private String id;
    private String action;
    private String profileId;

    public static final Creator<LikeInteraction> CREATOR = new Creator<LikeInteraction>() {
        @Override
        public LikeInteraction createFromParcel(Parcel parcel) {
            return new LikeInteraction(parcel);
        }

        @Override
        public LikeInteraction[] newArray(int i) {
            return new LikeInteraction[i];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.action);
        // The three strings must be written in the same order (id, action, profileId) that the
        // parcel constructor reads them.
        dest.writeString(this.profileId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public LikeInteraction(String id, String action, String profileId) {
        this.id = id;
        this.action = action;
        this.profileId = profileId;
    }

    private LikeInteraction(Parcel in) {
        this.id = in.readString();
        this.action = in.readString();
        this.profileId = in.readString();
    }

    public String getAction() {
        return action;
    }

    public String getId() {
        return id;
    }
}
