/*
 * Holds a poster label as two strings with getters only. The Parcel format is title then type, and
 * writeToParcel and the protected constructor must keep that order or the two values trade places.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Label shown on a poster. ContentDetail, AgwContent and RentContent copy it into the app's
 * Content.Badge, the title becoming the badge text.
 */
public class Badge implements Parcelable {

    private String title;
    private String type;

    /**
     * Leaves both fields null until deserialization fills them.
     */
    public Badge() {
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null title or type is written as null and read back as null.
        dest.writeString(this.title);
        dest.writeString(this.type);
    }

    protected Badge(Parcel in) {
        this.title = in.readString();
        this.type = in.readString();
    }

    public static final Parcelable.Creator<Badge> CREATOR = new Parcelable.Creator<Badge>() {
        @Override
        public Badge createFromParcel(Parcel source) {
            return new Badge(source);
        }

        @Override
        public Badge[] newArray(int size) {
            return new Badge[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
