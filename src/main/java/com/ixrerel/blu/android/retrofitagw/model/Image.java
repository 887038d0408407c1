/*
 * Describes one image by id, content type, name and type string, with an optional ImageInfo, and
 * can be carried through a Parcel. getTypeEnum turns the type string into an ImageTypeAgw
 * constant, which ContentAgw.getImage uses to find an image of a requested kind.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerel.blu.android.enums.ImageTypeAgw;

import java.util.Locale;

public class Image implements Parcelable {

    private String id;
    private String contentType;
    private String name;
    private String type;
    private ImageInfo imageInfo;

    public Image() {
    }

    public String getContentType() {
        return contentType;
    }

    public String getId() {
        return id;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * Locale.ENGLISH makes the uppercasing the same on every device locale before the exact-name
     * lookup. valueOf throws IllegalArgumentException for a name with no matching constant, and a
     * null type throws NullPointerException.
     */
    public ImageTypeAgw getTypeEnum() {
        return ImageTypeAgw.valueOf(getType().toUpperCase(Locale.ENGLISH));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.contentType);
        dest.writeString(this.name);
        dest.writeString(this.type);
        // imageInfo may be null; writeParcelable stores a null marker and readParcelable gives
        // null back.
        dest.writeParcelable(this.imageInfo, flags);
    }

    protected Image(Parcel in) {
        this.id = in.readString();
        this.contentType = in.readString();
        this.name = in.readString();
        this.type = in.readString();
        // The class loader of ImageInfo lets the Parcel find the class named in the stream.
        this.imageInfo = in.readParcelable(ImageInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            return new Image(source);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
