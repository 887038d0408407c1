/*
 * Holds an id, title, description, url, content type and image list behind getters, with no
 * setters, and carries them through a Parcel. writeToParcel and the Parcel constructor share one
 * field order, which the image list sits inside rather than at the end.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Director implements Parcelable {

    private String id;
    private ArrayList<Image> images;
    private String title;
    private String description;
    private String url;
    private String contentType;

    public Director() {
    }

    public String getContentType() {
        return contentType;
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

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The image list goes second, between id and title; the Parcel constructor reads it at the
        // same position, so both sides must change together.
        dest.writeString(this.id);
        dest.writeTypedList(this.images);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.url);
        dest.writeString(this.contentType);
    }

    protected Director(Parcel in) {
        this.id = in.readString();
        // createTypedArrayList rebuilds each element through Image.CREATOR and gives null when a
        // null list was written.
        this.images = in.createTypedArrayList(Image.CREATOR);
        this.title = in.readString();
        this.description = in.readString();
        this.url = in.readString();
        this.contentType = in.readString();
    }

    /**
     * Lets the framework rebuild Director objects and arrays of them from a Parcel.
     */
    public static final Parcelable.Creator<Director> CREATOR = new Parcelable.Creator<Director>() {
        @Override
        public Director createFromParcel(Parcel source) {
            return new Director(source);
        }

        @Override
        public Director[] newArray(int size) {
            return new Director[size];
        }
    };
}
