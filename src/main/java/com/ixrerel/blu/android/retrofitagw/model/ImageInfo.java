/*
 * Parcelable with no state: writeToParcel writes nothing and the Parcel constructor reads nothing.
 * Its only role is that an instance exists when the block was in the JSON.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The imageInfo block of an Image. Nothing in the app reads its contents, so no field is kept:
 * Gson skips the block's members and the object only marks that the block was present.
 */
public class ImageInfo implements Parcelable {

    public ImageInfo() {
    }

    /**
     * Adding a field later means writing it here and reading it in the constructor in the same
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Reads nothing, in step with writeToParcel; any read here would consume the bytes of whatever
     * follows in the parcel.
     */
    protected ImageInfo(Parcel in) {
    }

    public static final Parcelable.Creator<ImageInfo> CREATOR = new Parcelable.Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel source) {
            return new ImageInfo(source);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
