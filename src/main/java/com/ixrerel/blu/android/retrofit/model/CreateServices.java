/*
 * Adds one int field to BaseResponse and keeps Parcelable in step with it. The base writes its
 * fields first and the counter follows them, and the Parcel constructor reads them back in the
 * same order.
 */
package com.ixrerel.blu.android.retrofit.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerel.blu.android.retrofit.response.BaseResponse;

/**
 * Reply of a create-services (payment) request: the BaseResponse fields, where the action is
 * "success", "fail" or "pending" for a mobile payment, plus the counter, the seconds the user has
 * left to confirm the payment by SMS.
 */
public class CreateServices extends BaseResponse {

    /**
     * Android looks up this public static CREATOR field by name to rebuild the object from a
     * parcel.
     */
    public static final Parcelable.Creator<CreateServices> CREATOR = new Parcelable.Creator<CreateServices>() {
        @Override
        public CreateServices createFromParcel(Parcel in) {
            return new CreateServices(in);
        }

        @Override
        public CreateServices[] newArray(int size) {
            return new CreateServices[size];
        }
    };

    /**
     * 0 after the no-arg constructor; there is no setter, so only deserialization or a parcel
     * gives it another value.
     */
    private int counter;

    public CreateServices() {
    }

    private CreateServices(Parcel in) {
        // The BaseResponse fields come first in the parcel.
        super(in);
        // Must stay after super(in): the parcel is read strictly in the order writeToParcel wrote
        // it.
        counter = in.readInt();
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(counter);
    }

    public int getCounter() {
        return counter;
    }
}
