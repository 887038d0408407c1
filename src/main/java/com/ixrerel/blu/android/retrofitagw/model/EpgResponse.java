/*
 * Adds the list of Epg entries found under the JSON key contents to the fields of BaseResponse,
 * and carries both through a Parcel. The base part always comes first in the stream.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerel.blu.android.retrofit.response.BaseResponse;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class EpgResponse extends BaseResponse {

    @SerializedName("contents")
    private ArrayList<Epg> epgList;

    public ArrayList<Epg> getEpgList() {
        return epgList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class writes its fields first and the constructor calls super(in) first, so
        // base data precedes the Epg list on both sides.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.epgList);
    }

    private EpgResponse(Parcel in) {
        super(in);
        // Each Epg is rebuilt with Epg.CREATOR, which restores only the fields Epg itself writes.
        this.epgList = in.createTypedArrayList(Epg.CREATOR);
    }

    public static final Parcelable.Creator<EpgResponse> CREATOR = new Parcelable.Creator<EpgResponse>() {
        @Override
        public EpgResponse createFromParcel(Parcel source) {
            return new EpgResponse(source);
        }

        @Override
        public EpgResponse[] newArray(int size) {
            return new EpgResponse[size];
        }
    };
}
