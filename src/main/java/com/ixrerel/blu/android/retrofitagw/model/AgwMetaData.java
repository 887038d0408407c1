/*
 * Wraps the single viewType string from JSON and carries it across a Parcel. writeToParcel writes
 * the string and the protected constructor reads it back in the same position.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AgwMetaData implements Parcelable {

    @SerializedName("viewType")
    private String viewType;

    public AgwMetaData() {
    }

    public String getViewType() {
        return viewType;
    }

    /**
     * Must read exactly what writeToParcel writes, which is one string.
     */
    protected AgwMetaData(Parcel in) {
        viewType = in.readString();
    }

    public static final Creator<AgwMetaData> CREATOR = new Creator<AgwMetaData>() {
        @Override
        public AgwMetaData createFromParcel(Parcel in) {
            return new AgwMetaData(in);
        }

        @Override
        public AgwMetaData[] newArray(int size) {
            return new AgwMetaData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(viewType);
    }

}
