/*
 * Holds an id, title, slug and image list behind getters, with no setters, and carries them
 * through a Parcel in one fixed order.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Genres implements Parcelable {

    private String id;
    private ArrayList<Image> images;
    private String title;
    private String slug;

    public Genres() {
    }

    public String getId() {
        return id;
    }

    public ArrayList<Image> getImages() {
        return images;
    }

    public String getSlug() {
        return slug;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        // The image list is written second, between id and title, and the Parcel constructor reads
        // it in that same slot; a null list comes back as null.
        dest.writeTypedList(this.images);
        dest.writeString(this.title);
        dest.writeString(this.slug);
    }

    protected Genres(Parcel in) {
        this.id = in.readString();
        // Each image is rebuilt with Image.CREATOR, which restores its ImageInfo too.
        this.images = in.createTypedArrayList(Image.CREATOR);
        this.title = in.readString();
        this.slug = in.readString();
    }

    public static final Parcelable.Creator<Genres> CREATOR = new Parcelable.Creator<Genres>() {
        @Override
        public Genres createFromParcel(Parcel source) {
            return new Genres(source);
        }

        @Override
        public Genres[] newArray(int size) {
            return new Genres[size];
        }
    };
}
