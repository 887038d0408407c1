/*
 * Holds one landing-screen entry (title, description, image reference and image orientation) and
 * passes it between Android components as a Parcelable. Within this class, fields are assigned
 * only in the parcel constructor and are read back through getters.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerel.blu.android.enums.ImageTypeAgw;

public class LandingItem implements Parcelable{
    private String title;
    private String description;
    private String image;
    private ImageTypeAgw imageOrientation;

    public static final Creator<LandingItem> CREATOR = new Creator<LandingItem>() {
        @Override
        public LandingItem createFromParcel(Parcel parcel) {
            return new LandingItem(parcel);
        }

        @Override
        public LandingItem[] newArray(int i) {
            return new LandingItem[i];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.image);
        // The orientation enum is written as its ordinal, with -1 standing for null. The
        // constructor below must read the four values in this same order, and reordering the enum
        // constants changes what a stored ordinal maps to.
        dest.writeInt(this.imageOrientation == null ? -1 : this.imageOrientation.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private LandingItem(Parcel in) {
        this.title = in.readString();
        this.description = in.readString();
        this.image = in.readString();
        int tmpImageOrientation = in.readInt();
        // Turns the -1 sentinel back into null; any other value indexes the enum's values array
        // directly.
        this.imageOrientation = tmpImageOrientation == -1 ? null : ImageTypeAgw.values()[tmpImageOrientation];
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public ImageTypeAgw getImageOrientation() {
        return imageOrientation;
    }
}
