/*
 * Holds a list of Content entries on top of whatever BaseResponse carries, and moves both through
 * an Android Parcel: the superclass part is written first, then the list, and they are read back
 * in that order.
 */
package com.ixrerel.blu.android.retrofit.model;

import android.os.Parcel;

import com.ixrerel.blu.android.retrofit.response.BaseResponse;

import java.util.ArrayList;

public class Rent extends BaseResponse {

    private ArrayList<Content> rents;

    public ArrayList<Content> getRents() {
        return rents;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.rents);
    }

    private Rent(Parcel in) {
        super(in);
        // A list that was written as null is read back as null, not as an empty list.
        this.rents = in.createTypedArrayList(Content.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Rent> CREATOR = new Creator<Rent>() {
        @Override
        public Rent createFromParcel(Parcel source) {
            return new Rent(source);
        }

        @Override
        public Rent[] newArray(int size) {
            return new Rent[size];
        }
    };
}
