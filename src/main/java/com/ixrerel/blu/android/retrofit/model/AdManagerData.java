/*
 * Wraps one AgwAdResponse so it can be stored and passed between components as a Parcelable. The
 * no-argument constructor plus setAgwAdResponse fill it in code, and CREATOR rebuilds it from a
 * parcel.
 */
package com.ixrerel.blu.android.retrofit.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerel.blu.android.retrofitagw.model.AgwAdResponse;

public class AdManagerData implements Parcelable {

    public static final Parcelable.Creator<AdManagerData> CREATOR = new Parcelable.Creator<AdManagerData>() {

        @Override
        public AdManagerData createFromParcel(Parcel in) {
            return new AdManagerData(in);
        }

        @Override
        public AdManagerData[] newArray(int size) {
            return new AdManagerData[size];
        }
    };

    private AgwAdResponse agwAdResponse;

    public AdManagerData() {
    }

    private AdManagerData(Parcel in) {
        // Uses AgwAdResponse's class loader to resolve the class named in the parcel; a null
        // response written by writeToParcel comes back as null.
        agwAdResponse = in.readParcelable(AgwAdResponse.class.getClassLoader());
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
        // flags are passed through so the nested response is written under the same flags.
        out.writeParcelable(agwAdResponse, flags);
    }

    public AgwAdResponse getAgwAdResponse() {
        return agwAdResponse;
    }

    public void setAgwAdResponse(AgwAdResponse agwAdResponse) {
        this.agwAdResponse = agwAdResponse;
    }
}
