/*
 * Parental-control setting made of an on/off flag and a maturity number, passed through a Parcel;
 * only the flag has a setter.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ParentalControl implements Parcelable{
    /**
     * Gson fills this field from the JSON key status, so renaming the Java field does not change
     * the key it is read from.
     */
    @SerializedName("status")
    private boolean active;
    private int maturity;

    public static final Creator<ParentalControl> CREATOR = new Creator<ParentalControl>() {
        @Override
        public ParentalControl createFromParcel(Parcel parcel) {
            return new ParentalControl(parcel);
        }

        @Override
        public ParentalControl[] newArray(int i) {
            return new ParentalControl[i];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag goes first as a single byte, then maturity as an int; the parcel constructor
        // reads them back in that order.
        dest.writeByte(this.active ? (byte) 1 : (byte) 0);
        dest.writeInt(this.maturity);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ParentalControl(){

    }

    private ParentalControl(Parcel in) {
        this.active = in.readByte() != 0;
        this.maturity = in.readInt();
    }

    public int getMaturity() {
        return maturity;
    }


    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
