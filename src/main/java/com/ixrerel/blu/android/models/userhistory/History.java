/*
 * Wraps a single Content item that Gson reads from the History JSON key, and carries it across
 * components as a Parcelable. The only constructor is private and reads a parcel, so outside code
 * gets instances through CREATOR or through Gson.
 */
package com.ixrerel.blu.android.models.userhistory;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerel.blu.android.retrofit.model.Content;

import com.google.gson.annotations.SerializedName;

public class History implements Parcelable {

    public static final Parcelable.Creator<History> CREATOR = new Parcelable.Creator<History>() {

        @Override
        public History createFromParcel(Parcel in) {
            return new History(in);
        }

        @Override
        public History[] newArray(int size) {
            return new History[size];
        }
    };

    //region Variables
    @SerializedName("History")
    private Content historyItem;
    //endregion

    private History(Parcel in) {
        // Needs Content's class loader to resolve the class name that writeParcelable stored; a
        // null item written there reads back as null.
        historyItem = in.readParcelable(Content.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used to write data on parcel.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // flags are passed through so that the nested Content is written under the same flags.
        out.writeParcelable(historyItem, flags);
    }

    public Content getHistoryItem() {
        return historyItem;
    }
}
