/*
 * Holds five boolean permission flags with plain getters and setters, and lets Android carry them
 * through a Parcel. writeToParcel and the Parcel constructor must handle the flags in the same
 * order, because a Parcel is read back by position and not by name.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CommunicationPermissions implements Parcelable {

    private boolean store;
    private boolean share;
    private boolean call;
    private boolean email;
    private boolean sms;

    public CommunicationPermissions() {
    }

    public boolean isCall() {
        return call;
    }

    public boolean isEmail() {
        return email;
    }

    public boolean isShare() {
        return share;
    }

    public boolean isSms() {
        return sms;
    }

    public boolean isStore() {
        return store;
    }

    public void setCall(boolean call) {
        this.call = call;
    }

    public void setEmail(boolean email) {
        this.email = email;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    public void setSms(boolean sms) {
        this.sms = sms;
    }

    public void setStore(boolean store) {
        this.store = store;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag is written as a single byte, 1 for true and 0 for false, in the order store,
        // share, call, email, sms; the Parcel constructor must read them in exactly this order.
        dest.writeByte(this.store ? (byte) 1 : (byte) 0);
        dest.writeByte(this.share ? (byte) 1 : (byte) 0);
        dest.writeByte(this.call ? (byte) 1 : (byte) 0);
        dest.writeByte(this.email ? (byte) 1 : (byte) 0);
        dest.writeByte(this.sms ? (byte) 1 : (byte) 0);
    }

    protected CommunicationPermissions(Parcel in) {
        // Any nonzero byte becomes true, so the 1 or 0 written for a flag restores its original
        // value.
        this.store = in.readByte() != 0;
        this.share = in.readByte() != 0;
        this.call = in.readByte() != 0;
        this.email = in.readByte() != 0;
        this.sms = in.readByte() != 0;
    }

    /**
     * The framework calls this to rebuild instances from a Parcel; newArray only allocates an
     * array of the requested size with every slot null.
     */
    public static final Parcelable.Creator<CommunicationPermissions> CREATOR = new Parcelable.Creator<CommunicationPermissions>() {
        @Override
        public CommunicationPermissions createFromParcel(Parcel source) {
            return new CommunicationPermissions(source);
        }

        @Override
        public CommunicationPermissions[] newArray(int size) {
            return new CommunicationPermissions[size];
        }
    };
}
