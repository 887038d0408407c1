/*
 * Extends BaseResponse with a User and keeps both in one Parcel. writeToParcel first lets
 * BaseResponse write its own data and then appends the user. The Parcel constructor mirrors this
 * by calling super(in) before it reads the user.
 */
package com.ixrerel.blu.android.retrofit.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerel.blu.android.retrofit.response.BaseResponse;
import com.ixrerel.blu.android.retrofitagw.model.User;

public class LoginResult extends BaseResponse
{
    private User user;

    public User getUser() {
        return user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable( user, flags );
    }

    public static final Creator<LoginResult> CREATOR = new Creator<LoginResult>() {
        @Override
        public LoginResult createFromParcel(Parcel in) {
            return new LoginResult( in );
        }

        @Override
        public LoginResult[] newArray(int size) {
            return new LoginResult[size];
        }
    };

    private LoginResult(Parcel in) {
        super( in );
        // User's class loader lets the Parcel find User.CREATOR, and a null user written by
        // writeParcelable reads back as null.
        user = in.readParcelable( User.class.getClassLoader() );
    }
}
