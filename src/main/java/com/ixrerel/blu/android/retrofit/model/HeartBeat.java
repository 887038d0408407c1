/*
 * Carries a result code, a result message, a description and a delay value, and lets them travel
 * through an Android Parcel. writeToParcel and the private Parcel constructor handle the fields in
 * the same order, and CREATOR calls that constructor when a HeartBeat is rebuilt.
 */
package com.ixrerel.blu.android.retrofit.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HeartBeat implements Parcelable {
    private int resultCode;
    private String resultMessage;
    private String resultDescription;
    private int delay;

    public int getDelay() {
        return delay;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public String getResultDescription() {
        return resultDescription;
    }

    /** Save the HeartBeat object to Parcel. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Two ints wrap the two strings, so reading them in any other order would shift every
        // following value.
        dest.writeInt(resultCode);
        dest.writeString(resultMessage);
        dest.writeString(resultDescription);
        dest.writeInt(delay);
    }

    /** Read the HeartBeat object from Parcel. */
    private HeartBeat(Parcel in) {
        resultCode = in.readInt();
        resultMessage = in.readString();
        resultDescription = in.readString();
        delay = in.readInt();
    }

    @Override
    public int describeContents() {
        // Zero flags that the written data holds no file descriptors.
        return 0;
    }

    /** Static field used to regenerate object, individually or as arrays */
    public static final Creator<HeartBeat> CREATOR = new Creator<HeartBeat>() {
        public HeartBeat createFromParcel(Parcel pc) {
            return new HeartBeat(pc);
        }

        public HeartBeat[] newArray(int size) {
            return new HeartBeat[size];
        }
    };
}
