/*
 * Leaf of the OneTrustConfig tree: a name and an id. writeToParcel writes the name first, and the
 * private constructor that CREATOR calls reads them back in that order. OneTrustCategory relies on
 * this CREATOR to rebuild its list.
 */
package com.ixrerel.blu.android.retrofit.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OneTrustSdk implements Parcelable{

    private String sdkName;

    private String sdkId;

    public String getSdkId() {
        return sdkId;
    }

    public String getSdkName() {
        return sdkName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString( sdkName );
        dest.writeString( sdkId );
    }

    public static final Creator<OneTrustSdk> CREATOR = new Creator<OneTrustSdk>() {
        @Override
        public OneTrustSdk createFromParcel(Parcel in) {
            return new OneTrustSdk( in );
        }

        @Override
        public OneTrustSdk[] newArray(int size) {
            return new OneTrustSdk[size];
        }
    };

    /**
     * The public no-argument constructor leaves both strings null.
     */
    public OneTrustSdk() {
    }

    private OneTrustSdk(Parcel in) {
        sdkName = in.readString();
        sdkId = in.readString();
    }
}
