/*
 * Holds one pair of test name and variation, which Gson writes with the test name under the key
 * "test_name", and which can also travel between Android components as a Parcelable. The two
 * strings go into the parcel as testName then variation, and the private Parcel constructor reads
 * them back in that order.
 */
package com.ixrerel.blu.android.sixpack.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EventValue implements Parcelable {

    @SerializedName("test_name")
    private String testName;
    private String variation;

    public EventValue(String testName, String variation) {
        this.testName = testName;
        this.variation = variation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.testName);
        dest.writeString(this.variation);
    }

    /**
     * The reads must follow the order writeToParcel uses; swapping them would put the variation
     * into testName.
     */
    private EventValue(Parcel in) {
        this.testName = in.readString();
        this.variation = in.readString();
    }

    public static final Parcelable.Creator<EventValue> CREATOR = new Parcelable.Creator<EventValue>() {
        @Override
        public EventValue createFromParcel(Parcel source) {
            return new EventValue(source);
        }

        @Override
        public EventValue[] newArray(int size) {
            return new EventValue[size];
        }
    };
}
