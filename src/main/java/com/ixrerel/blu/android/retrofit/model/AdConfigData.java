/*
 * Parcelable holder for an ad configuration: a CMS id, the page it applies to and an active flag,
 * readable only through getters. The boolean travels through the parcel as a byte, written as 1
 * for true and 0 for false.
 */
package com.ixrerel.blu.android.retrofit.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AdConfigData implements Parcelable {

    private String cmsId;
    private String whichPage;
    private boolean isActive;

    public AdConfigData() {
    }

    private AdConfigData(Parcel in) {
        cmsId = in.readString();
        whichPage = in.readString();
        // Any nonzero byte reads back as true, which matches the 0x01 written for true.
        isActive = in.readByte() != 0x00;
    }

    public static final Creator<AdConfigData> CREATOR = new Creator<AdConfigData>() {
        @Override
        public AdConfigData createFromParcel(Parcel in) {
            return new AdConfigData(in);
        }

        @Override
        public AdConfigData[] newArray(int size) {
            return new AdConfigData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cmsId);
        dest.writeString(whichPage);
        // Parcel is written here with no boolean call, so the flag goes out as a single byte that
        // the constructor reads back in the same position.
        dest.writeByte((byte) (isActive ? 0x01 : 0x00));
    }

    public String getCmsId() {
        return cmsId;
    }

    public String getWhichPage() {
        return whichPage;
    }

    public boolean isActive() {
        return isActive;
    }
}
