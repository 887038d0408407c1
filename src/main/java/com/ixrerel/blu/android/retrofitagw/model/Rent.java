/*
 * Rental response extending BaseResponse that holds the rented items Gson reads from "contents".
 * getRents turns each RentContent into the shared Content model. The parcel code writes the base
 * fields before the list, and the private constructor reads them back in that same order.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerel.blu.android.retrofit.model.Content;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class Rent extends BaseResponse {
    @SerializedName("contents")
    private ArrayList<RentContent> rentContents;

    /**
     * Always returns a new list, never null: a missing or empty list gives an empty one. Otherwise
     * items map one to one, so three RentContent entries give three Content objects in the same
     * order.
     */
    public ArrayList<Content> getRents() {
        ArrayList<Content> contentArrayList = new ArrayList<>();
        if (rentContents != null && rentContents.isEmpty()) {
            return new ArrayList<>();
        }
        if (rentContents != null) {
            for (RentContent rc : rentContents) {
                contentArrayList.add(rc.getContent());
            }
        }

        return contentArrayList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.rentContents);
    }

    private Rent(Parcel in) {
        super(in);
        this.rentContents = in.createTypedArrayList(RentContent.CREATOR);
    }

    public static final Parcelable.Creator<Rent> CREATOR = new Parcelable.Creator<Rent>() {
        @Override
        public Rent createFromParcel(Parcel source) {
            return new Rent(source);
        }

        @Override
        public Rent[] newArray(int size) {
            return new Rent[size];
        }
    };

    public ArrayList<RentContent> getRentContents() {
        return rentContents;
    }
}
