/*
 * Holds three flags from JSON for the login, register and forgot-password screens. It passes them
 * through a Parcel as one byte each.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ArkoseVisible implements Parcelable {

    /**
     * A key absent from the JSON leaves the flag false, since the field is a primitive boolean.
     */
    @SerializedName("login")
    private boolean login;
    @SerializedName("register")
    private boolean register;
    @SerializedName("forgotPassword")
    private boolean forgotPassword;

    public boolean isForgotPassword() {
        return forgotPassword;
    }

    public boolean isLogin() {
        return login;
    }

    public boolean isRegister() {
        return register;
    }

    public static final Creator<ArkoseVisible> CREATOR = new Creator<ArkoseVisible>() {
        @Override
        public ArkoseVisible createFromParcel(Parcel in) {
            return new ArkoseVisible(in);
        }

        @Override
        public ArkoseVisible[] newArray(int size) {
            return new ArkoseVisible[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes 1 for true and 0 for false. The constructor reads the flags back in the same
        // order and treats any non-zero byte as true.
        parcel.writeByte((byte) (login ? 1 : 0));
        parcel.writeByte((byte) (register ? 1 : 0));
        parcel.writeByte((byte) (forgotPassword ? 1 : 0));
    }

    private ArkoseVisible(Parcel in) {
        login = in.readByte() != 0;
        register = in.readByte() != 0;
        forgotPassword = in.readByte() != 0;
    }
}
