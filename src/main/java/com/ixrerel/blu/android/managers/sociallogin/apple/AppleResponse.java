/*
 * Holds the result of an Apple sign-in: an authorization code, an email and an optional nested
 * name, made Parcelable so it can be passed between Android components. writeToParcel and the
 * private Parcel constructor must keep the same field order (code, email, name), or values read
 * back shift into the wrong fields. Name follows the same pattern for its two strings. The outer
 * name getters return null when no Name is present.
 */
package com.ixrerel.blu.android.managers.sociallogin.apple;

import android.os.Parcel;
import android.os.Parcelable;

public class AppleResponse implements Parcelable {

    private String code;
    private String email;
    private Name name;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(email);
        // Name is written as a nested Parcelable, which records its class so it can be read back
        // with Name's class loader.
        dest.writeParcelable(name, flags);
    }

    /**
     * Leaves every field null. setCode is the only outer setter.
     */
    public AppleResponse() {

    }

    private AppleResponse(Parcel in) {
        code = in.readString();
        email = in.readString();
        // The read order must mirror writeToParcel exactly.
        name = in.readParcelable(Name.class.getClassLoader());
    }

    public String getCode() {
        return code;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return name == null ? null : name.getFirstName();
    }

    public String getLastName() {
        return name == null ? null : name.getLastName();
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Android looks up this static field to rebuild instances from a Parcel.
     */
    public static final Creator<AppleResponse> CREATOR = new Creator<AppleResponse>() {
        @Override
        public AppleResponse createFromParcel(Parcel in) {
            return new AppleResponse(in );
        }

        @Override
        public AppleResponse[] newArray(int size) {
            return new AppleResponse[size];
        }
    };

    public static class Name implements Parcelable {
        private String firstName;
        private String lastName;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(firstName);
            dest.writeString(lastName);
        }

        /**
         * Reachable only through CREATOR. The read order matches writeToParcel.
         */
        private Name(Parcel in) {
            firstName = in.readString();
            lastName = in.readString();
        }

        String getFirstName() {
            return firstName;
        }

        String getLastName() {
            return lastName;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public static final Creator<Name> CREATOR = new Creator<Name>() {
            @Override
            public Name createFromParcel(Parcel in) {
                return new Name(in);
            }

            @Override
            public Name[] newArray(int size) {
                return new Name[size];
            }
        };
    }
}
