/*
 * Holds an action, a button label and a message as three strings and moves them across Android
 * Parcels. writeToParcel writes them in a fixed order, and CREATOR rebuilds an instance by calling
 * the private Parcel constructor, which reads them back in that same order.
 */
package com.ixrerel.blu.android.retrofit.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Entitlement implements Parcelable {
    private String action;
    private String button;
    private String message;

    public String getAction() {
        return action;
    }

    public String getButton() {
        return button;
    }

    public String getMessage() {
        return message;
    }

    /** Save the Entitlement object to Parcel. */
    public void writeToParcel(Parcel dest, int flags) {
        // The write order action, button, message must stay in step with the reads in the Parcel
        // constructor.
        dest.writeString(action);
        dest.writeString(button);
        dest.writeString(message);
    }

    /** Read the Entitlement object from Parcel. */
    private Entitlement(Parcel in) {
        action = in.readString();
        button = in.readString();
        message = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    /** Static field used to regenerate object, individually or as arrays */
    public static final Creator<Entitlement> CREATOR = new Creator<Entitlement>() {
        public Entitlement createFromParcel(Parcel pc) {
            return new Entitlement(pc);
        }

        public Entitlement[] newArray(int size) {
            return new Entitlement[size];
        }
    };
}
