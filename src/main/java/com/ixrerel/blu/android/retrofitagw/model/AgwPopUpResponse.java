/*
 * Groups the two kinds of pop-up lists found in one JSON response: redirect pop-ups and mobile
 * pop-ups. Each list is parceled as a typed list after the BaseResponse data, and each is rebuilt
 * with its element class's CREATOR.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerel.blu.android.retrofit.response.BaseResponse;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class AgwPopUpResponse extends BaseResponse {

    @SerializedName("paymentRedirectPopUpItems")
    private ArrayList<AgwRedirectPopUpItem> paymentRedirectPopUpItems;
    @SerializedName("mobilePopUpItems")
    private ArrayList<AgwPopUpItem> mobilePopUpItems;

    public ArrayList<AgwPopUpItem> getMobilePopUpItems() {
        return mobilePopUpItems;
    }

    public ArrayList<AgwRedirectPopUpItem> getPaymentRedirectPopUpItems() {
        return paymentRedirectPopUpItems;
    }

    public static final Creator<AgwPopUpResponse> CREATOR = new Creator<AgwPopUpResponse>() {
        @Override
        public AgwPopUpResponse createFromParcel(Parcel in) {
            return new AgwPopUpResponse(in);
        }

        @Override
        public AgwPopUpResponse[] newArray(int size) {
            return new AgwPopUpResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        // The redirect list is written first and must also be read first. A null list is written
        // as a marker and comes back as null, not as an empty list.
        parcel.writeTypedList(paymentRedirectPopUpItems);
        parcel.writeTypedList(mobilePopUpItems);
    }

    private AgwPopUpResponse(Parcel in) {
        super(in);
        // The element CREATORs decide how each entry is read, so their field order must match the
        // elements' own writeToParcel.
        paymentRedirectPopUpItems = in.createTypedArrayList(AgwRedirectPopUpItem.CREATOR);
        mobilePopUpItems = in.createTypedArrayList(AgwPopUpItem.CREATOR);
    }
}
