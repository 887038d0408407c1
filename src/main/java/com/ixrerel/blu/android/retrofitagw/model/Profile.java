/*
 * Holds one account profile parsed from JSON by Gson and passed between Android components as a
 * Parcelable. Gson fills the fields from the annotated keys, and the parcel constructor rebuilds
 * them in the byte order writeToParcel produces, with CREATOR linking the two. isChild,
 * getShortName and getParentalControl derive values from those fields, and getShortName also
 * rewrites the stored name.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerel.blu.android.enums.ProfileType;

import com.google.gson.annotations.SerializedName;

public class Profile implements Parcelable {
    @SerializedName("_id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("type")
    private String type;

    @SerializedName("image")
    private String image;

    @SerializedName("has_pin")
    private boolean hasPin;

    @SerializedName("is_account_owner")
    private boolean isAccountOwner;

    @SerializedName("parent_control")
    private ParentalControl parentalControl;

    @SerializedName("membership_id")
    private String membershipId;

    /**
     * Any type string other than ADULT's text counts as a child, including a null type.
     */
    public boolean isChild() {
        return !ProfileType.ADULT.toString().equals(type);
    }

    public Profile() {
    }

    // Initials of the first and last word of the name, collapsing repeated spaces in the stored name
    public String getShortName(){
        String shortName = "N/A";
        if (name != null && !name.trim().isEmpty()){
            // Collapses runs of spaces in place, so "Ann  Lee" is stored as "Ann Lee"; tabs are
            // left alone.
            name = name.replaceAll("( )+", " ");
        }else {
            return shortName;
        }
        // Example: " ann marie lopez " is trimmed and split into three chunks, so the length > 2
        // branch takes the first and last initials and gives "AL". "bob" gives "B", and null or
        // blank names return "N/A".
        String[] nameChunck = name.trim().split(" ");
        if (nameChunck.length == 1){
            shortName = String.valueOf(nameChunck[0].charAt(0)).toUpperCase();
        }else  if (nameChunck.length == 2) {
            shortName = String.valueOf(nameChunck[0].charAt(0)).toUpperCase() + String.valueOf(nameChunck[1].charAt(0)).toUpperCase();
        }else if (nameChunck.length > 2) {
            shortName = String.valueOf(nameChunck[0].charAt(0)).toUpperCase() + String.valueOf(nameChunck[nameChunck.length - 1].charAt(0)).toUpperCase();
        }else {
            shortName = name;
        }
        return shortName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order differs from the field order and must match the reads in the parcel
        // constructor exactly, because a Parcel stores values by position only.
        dest.writeString(this.id);
        dest.writeString(this.membershipId);
        // Booleans travel as one byte, and the reader treats any nonzero byte as true.
        dest.writeByte(this.isAccountOwner ? (byte) 1 : (byte) 0);
        dest.writeString(this.name);
        dest.writeString(this.image);
        dest.writeParcelable(this.parentalControl, flags);
        dest.writeString(this.type);
        dest.writeByte(this.hasPin ? (byte) 1 : (byte) 0);
    }

    protected Profile(Parcel in) {
        this.id = in.readString();
        this.membershipId = in.readString();
        this.isAccountOwner = in.readByte() != 0;
        this.name = in.readString();
        this.image = in.readString();
        this.parentalControl = in.readParcelable(ParentalControl.class.getClassLoader());
        this.type = in.readString();
        this.hasPin = in.readByte() != 0;
    }

    public static final Creator<Profile> CREATOR = new Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel source) {
            return new Profile(source);
        }

        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getImage() {
        return image;
    }

    public boolean hasPin() {
        return hasPin;
    }

    public boolean isAccountOwner() {
        return isAccountOwner;
    }

    public ParentalControl getParentalControl() {
        // Never returns null: a missing control yields a fresh default instance that is not
        // stored, so changes made to it are lost.
        if (parentalControl == null) return new ParentalControl();
        else return parentalControl;
    }

    public String getMembershipId() {
        return membershipId;
    }
}
