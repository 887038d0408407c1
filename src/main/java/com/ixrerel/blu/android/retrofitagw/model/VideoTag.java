/*
 * Parcelable holder for a tag on a video: three ints (startPosition, duration, target) plus a type
 * string, with read-only getters. The Parcel constructor reads the three ints and then the string,
 * in the same order writeToParcel writes them, and CREATOR rebuilds instances from that layout.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoTag implements Parcelable {

    private int startPosition;
    private int duration;
    private int target;
    private String type;

    public VideoTag() {
    }

    /**
     * Read order must match writeToParcel; swapping two of the int reads would silently exchange
     * their values, because all three share one type.
     */
    protected VideoTag(Parcel in) {
        startPosition = in.readInt();
        duration = in.readInt();
        target = in.readInt();
        type = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getDuration() {
        return duration;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public int getTarget() {
        return target;
    }

    public String getType() {
        return type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(startPosition);
        dest.writeInt(duration);
        dest.writeInt(target);
        dest.writeString(type);
    }

    public static final Creator<VideoTag> CREATOR = new Creator<VideoTag>() {
        @Override
        public VideoTag createFromParcel(Parcel in) {
            return new VideoTag(in);
        }

        @Override
        public VideoTag[] newArray(int size) {
            return new VideoTag[size];
        }
    };
}
