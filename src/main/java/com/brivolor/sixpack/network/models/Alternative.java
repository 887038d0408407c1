package com.brivolor.sixpack.network.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One named choice of an Experiment. The server answers it as {"name": ...}; in a query
 * (SixPackApi.participate) it is sent through toString, i.e. as its name.
 */
public class Alternative implements Parcelable {

    @SerializedName("name")
    private String name;

    public Alternative() {
    }

    public Alternative(final String name) {
        this.name = name;
    }

    private Alternative(Parcel parcel) {
        name = parcel.readString();
    }

    public static final Creator<Alternative> CREATOR = new Creator<Alternative>() {
        @Override
        public Alternative createFromParcel(Parcel in) {
            return new Alternative(in);
        }

        @Override
        public Alternative[] newArray(int size) {
            return new Alternative[size];
        }
    };

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
    }
}
