/*
 * Pairs a category name with a list of OneTrustSdk entries and sends both through a Parcel. Both
 * writeToParcel and the CREATOR-driven constructor handle the name first and the list second.
 */
package com.ixrerel.blu.android.retrofit.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class OneTrustCategory implements Parcelable{

    private String categoryName;

    private List<OneTrustSdk> sdkList;

    public String getCategoryName() {
        return categoryName;
    }

    public List<OneTrustSdk> getSdkList() {
        return sdkList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString( categoryName );
        // writeTypedList stores the count and then each OneTrustSdk's own writeToParcel output,
        // and it stores a null list as -1.
        dest.writeTypedList( sdkList );
    }

    public static final Creator<OneTrustCategory> CREATOR = new Creator<OneTrustCategory>() {
        @Override
        public OneTrustCategory createFromParcel(Parcel in) {
            return new OneTrustCategory( in );
        }

        @Override
        public OneTrustCategory[] newArray(int size) {
            return new OneTrustCategory[size];
        }
    };

    public OneTrustCategory() {
    }

    private OneTrustCategory(Parcel in) {
        categoryName = in.readString();
        // OneTrustSdk.CREATOR rebuilds each element, and a stored -1 yields a null list.
        sdkList = in.createTypedArrayList( OneTrustSdk.CREATOR );
    }
}
