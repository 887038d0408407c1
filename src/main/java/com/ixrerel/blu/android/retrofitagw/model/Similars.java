/*
 * Holds a set of similar titles as a ContentDetail list plus a total count, and parcels them. It
 * has no SerializedName annotations, so the JSON keys follow the field names under whatever naming
 * policy the Gson instance uses.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Similars implements Parcelable {
    private List<ContentDetail> contents;
    private int totalCount;

    public Similars() {
    }

    public List<ContentDetail> getContents() {
        return contents;
    }

    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The count is written before the list, and the constructor reads them in that same order.
        dest.writeInt(this.totalCount);
        dest.writeTypedList(this.contents);
    }

    protected Similars(Parcel in) {
        this.totalCount = in.readInt();
        this.contents = in.createTypedArrayList(ContentDetail.CREATOR);
    }

    public static final Parcelable.Creator<Similars> CREATOR = new Parcelable.Creator<Similars>() {
        @Override
        public Similars createFromParcel(Parcel source) {
            return new Similars(source);
        }

        @Override
        public Similars[] newArray(int size) {
            return new Similars[size];
        }
    };
}
