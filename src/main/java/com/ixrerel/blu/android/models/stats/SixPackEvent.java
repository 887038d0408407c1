/*
 * Pairs a test name with a variation so the pair can be serialised by Gson, where testName appears
 * as "test_name". The pair can also be passed between Android components as a Parcelable.
 * writeToParcel writes testName and then variation. The parcel constructor reads them back in that
 * same order.
 */
package com.ixrerel.blu.android.models.stats;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SixPackEvent implements Parcelable {

    @SerializedName("test_name")
    private String testName;
    /**
     * Has no SerializedName, so Gson uses the field name "variation" as its JSON key.
     */
    private String variation;

    /**
     * Lets Android rebuild events from a parcel through the private constructor.
     */
    public static final Creator<SixPackEvent> CREATOR = new Creator<SixPackEvent>() {
        @Override
        public SixPackEvent createFromParcel(Parcel in) {
            return new SixPackEvent(in);
        }

        @Override
        public SixPackEvent[] newArray(int size) {
            return new SixPackEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(testName);
        parcel.writeString(variation);
    }

    public SixPackEvent(String testName, String variation) {
        this.testName = testName;
        this.variation = variation;
    }

    /**
     * Reads testName before variation, matching the write order; swapping either side would
     * exchange the two values.
     */
    private SixPackEvent(Parcel parcel) {
        this.testName = parcel.readString();
        this.variation = parcel.readString();
    }

}
