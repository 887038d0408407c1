/*
 * Wraps the profile list that Gson reads from the "profiles" key and parcels it through
 * Profile.CREATOR, so each element follows Profile's own field order.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class Profiles implements Parcelable {
    @SerializedName("profiles")
    private List<Profile> profileList;

    public Profiles() {
    }

    public List<Profile> getProfileList() {
        return profileList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a length of -1, and createTypedArrayList returns it as null,
        // so null and empty stay distinct across a parcel.
        dest.writeTypedList(this.profileList);
    }

    private Profiles(Parcel in) {
        this.profileList = in.createTypedArrayList(Profile.CREATOR);
    }

    public static final Creator<Profiles> CREATOR = new Creator<Profiles>() {
        @Override
        public Profiles createFromParcel(Parcel source) {
            return new Profiles(source);
        }

        @Override
        public Profiles[] newArray(int size) {
            return new Profiles[size];
        }
    };
}
