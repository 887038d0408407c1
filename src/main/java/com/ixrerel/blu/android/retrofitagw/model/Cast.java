/*
 * Holds one cast entry's id, title, description, content type, url and Image list, and moves them
 * through a Parcel. The parcel order differs from the field order: id, images, title, description,
 * url, contentType. The protected constructor follows that parcel order.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Cast implements Parcelable
{

    private String id;
    private String title;
    private String description;
    private String contentType;
    private String url;
    /**
     * Stays null until a Parcel fills it. getImages can therefore return null.
     */
    private ArrayList<Image> images = null;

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
    public void writeToParcel(Parcel dest, int flags) {
        // The images list is written second, between id and title. The constructor must read it at
        // that same position, or every later string would shift into the wrong field.
        dest.writeString(this.id);
        dest.writeTypedList(images);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.url);
        dest.writeString(this.contentType);
    }

    public Cast() {
    }

    /**
     * createTypedArrayList uses Image.CREATOR for each element, and gives back null when a null
     * list was written.
     */
    protected Cast(Parcel in) {
        this.id = in.readString();
        this.images = in.createTypedArrayList(Image.CREATOR);
        this.title = in.readString();
        this.description = in.readString();
        this.url = in.readString();
        this.contentType = in.readString();
    }

    public static final Parcelable.Creator<Cast> CREATOR = new Parcelable.Creator<Cast>() {
        @Override
        public Cast createFromParcel(Parcel source) {
            return new Cast(source);
        }

        @Override
        public Cast[] newArray(int size) {
            return new Cast[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
