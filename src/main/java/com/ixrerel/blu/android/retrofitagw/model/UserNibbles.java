/*
 * Parcelable holder for an id, a title, a description and a list of Image items. The Parcel
 * constructor reads id, images, title and description in the same order that writeToParcel writes
 * them, and CREATOR rebuilds instances through it. The parcel order differs from the field
 * declaration order, so changes must follow writeToParcel, not the field list.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class UserNibbles implements Parcelable {


    private String description;
    private String id;
    private ArrayList<Image> images;
    private String title;

    public UserNibbles(){}

    protected UserNibbles(Parcel in) {
        id = in.readString();
        // createTypedArrayList gives back null when writeTypedList was handed a null list, so a
        // missing image list stays null.
        images = in.createTypedArrayList(Image.CREATOR);
        title = in.readString();
        description = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public ArrayList<Image> getImages() {
        return images;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeTypedList(images);
        dest.writeString(title);
        dest.writeString(description);
    }

    public static final Creator<UserNibbles> CREATOR = new Creator<UserNibbles>() {
        @Override
        public UserNibbles createFromParcel(Parcel in) {
            return new UserNibbles(in);
        }

        @Override
        public UserNibbles[] newArray(int size) {
            return new UserNibbles[size];
        }
    };
}
