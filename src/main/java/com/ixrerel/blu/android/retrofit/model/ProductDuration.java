/*
 * A pair of rent and watch strings, set once by a constructor and then only readable, that can
 * cross a Parcel.
 */
package com.ixrerel.blu.android.retrofit.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductDuration implements Parcelable {

    private String rent;

    private String watch;

    public String getRent() {
        return this.rent;
    }

    public String getWatch() {
        return this.watch;
    }

    /**
     * No setters exist, so these two values stay fixed for the object's life.
     */
    public ProductDuration(String rent, String watch) {
        this.rent = rent;
        this.watch = watch;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // rent is written before watch, and the Parcel constructor reads them back in that same
        // order; null strings come back as null.
        dest.writeString(this.rent);
        dest.writeString(this.watch);
    }

    protected ProductDuration(Parcel in) {
        this.rent = in.readString();
        this.watch = in.readString();
    }

    /**
     * Rebuilds an instance through the protected Parcel constructor.
     */
    public static final Creator<ProductDuration> CREATOR = new Creator<ProductDuration>() {
        @Override
        public ProductDuration createFromParcel(Parcel source) {
            return new ProductDuration(source);
        }

        @Override
        public ProductDuration[] newArray(int size) {
            return new ProductDuration[size];
        }
    };
}
