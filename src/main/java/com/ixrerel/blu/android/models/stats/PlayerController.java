/*
 * Parcelable snapshot of a played item: its title, current position and duration, fixed at
 * construction because there are no setters. writeToParcel and the private Parcel constructor must
 * handle the fields in the same order (title, position, duration), because a parcel is read back
 * in sequence. CREATOR is what Android calls to rebuild the object from a parcel.
 */
package com.ixrerel.blu.android.models.stats;

import android.os.Parcel;
import android.os.Parcelable;

public class PlayerController implements Parcelable {

    public static final Parcelable.Creator<PlayerController> CREATOR = new Parcelable.Creator<PlayerController>() {

        @Override
        public PlayerController createFromParcel(Parcel in) {
            return new PlayerController(in);
        }

        @Override
        public PlayerController[] newArray(int size) {
            return new PlayerController[size];
        }
    };

    private String contentTitle;
    private int currentPosition;
    private int duration;

    public PlayerController(String contentTitle, int currentPosition, int duration) {
        this.contentTitle = contentTitle;
        this.currentPosition = currentPosition;
        this.duration = duration;
    }

    /**
     * Reads in exactly the order writeToParcel writes; swapping the two readInt calls would put
     * the duration into currentPosition.
     */
    private PlayerController(Parcel in) {
        contentTitle = in.readString();
        currentPosition = in.readInt();
        duration = in.readInt();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Used to write data on parcel.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(contentTitle);
        out.writeInt(currentPosition);
        out.writeInt(duration);
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public int getDuration() {
        return duration;
    }
}
