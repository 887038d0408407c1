/*
 * Carries a total count and a list of Content items through an Android Parcel. writeToParcel
 * writes the total and then the typed list, and the private Parcel constructor, reached through
 * CREATOR, reads them back in that same order.
 */
package com.ixrerel.blu.android.retrofit.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ContentsResult implements Parcelable
{
    private int total;

    private ArrayList<Content> list;

    public ArrayList<Content> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(total);
        dest.writeTypedList( list );

    }

    public static final Creator<ContentsResult> CREATOR = new Creator<ContentsResult>() {
        @Override
        public ContentsResult createFromParcel(Parcel in) {
            return new ContentsResult(in);
        }

        @Override
        public ContentsResult[] newArray(int size) {
            return new ContentsResult[size];
        }
    };

    private ContentsResult(Parcel in) {
        total = in.readInt();

        // Content.CREATOR rebuilds each element, and a null list written by writeTypedList comes
        // back as null.
        list = in.createTypedArrayList(Content.CREATOR);

    }
}
