/*
 * Names a like interaction and a profile, and can be passed between Android components as a
 * Parcelable. writeToParcel and the private Parcel constructor must handle the two strings in the
 * same order, interactionId then profileId. CREATOR is what the platform calls to rebuild
 * instances from a Parcel.
 */
package com.ixrerel.blu.android.retrofitagw.payload;

import android.os.Parcel;
import android.os.Parcelable;

public class DeleteLikeInteraction implements Parcelable {
    private String interactionId;
    private String profileId;

    @Override public int describeContents() {
        // 0 because the parcelled contents hold only strings and no file descriptors.
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.interactionId);
        dest.writeString(this.profileId);
    }

    public DeleteLikeInteraction(String interactionId, String profileId) {
        this.interactionId = interactionId;
        this.profileId = profileId;
    }

    /**
     * Reads in exactly the order writeToParcel wrote; swapping the two reads would put each value
     * into the other field.
     */
    private DeleteLikeInteraction(Parcel in) {
        this.interactionId = in.readString();
        this.profileId = in.readString();
    }

    public static final Parcelable.Creator<DeleteLikeInteraction> CREATOR =
            new Parcelable.Creator<DeleteLikeInteraction>() {
                @Override public DeleteLikeInteraction createFromParcel(Parcel source) {
                    return new DeleteLikeInteraction(source);
                }

                @Override public DeleteLikeInteraction[] newArray(int size) {
                    return new DeleteLikeInteraction[size];
                }
            };
}
