/*
 * Holds a status string and a list of Content items and passes them through an Android Parcel.
 * CREATOR rebuilds an instance through the private Parcel constructor, which reads the fields in
 * write order.
 */
package com.ixrerel.blu.android.retrofit.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Remaining implements Parcelable {
    private String status;
    private ArrayList<Content> remainings;

    public ArrayList<Content> getRemainings() {
        return remainings;
    }

    public String getStatus() {
        return status;
    }

    /** Save the Remaining object to Parcel. */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        // A null list is written as a marker count, and createTypedArrayList then returns null, so
        // getRemainings can return null after a round trip.
        dest.writeTypedList(remainings);
    }

    /** Read the Remaining object from Parcel. */
    private Remaining(Parcel in) {
        status = in.readString();
        remainings = in.createTypedArrayList(Content.CREATOR);
    }

    public int describeContents() {
        return 0;
    }

    /** Static field used to regenerate object, individually or as arrays */
    public static final Creator<Remaining> CREATOR = new Creator<Remaining>() {
        public Remaining createFromParcel(Parcel pc) {
            return new Remaining(pc);
        }

        public Remaining[] newArray(int size) {
            return new Remaining[size];
        }
    };
}
