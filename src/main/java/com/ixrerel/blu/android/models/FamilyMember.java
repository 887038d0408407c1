/*
 * Describes one family profile: id, full and short name, image, six flags and three indices. It
 * can be passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor handle the fields in one fixed order, with each boolean stored as one byte. All
 * fields except childIndex and adultIndex have setters, so the object stays mutable after it is
 * built.
 */
package com.ixrerel.blu.android.models;

import android.os.Parcel;
import android.os.Parcelable;

public class FamilyMember implements Parcelable {

    /**
     * String key constants, each equal to its own name, covering profile fields.
     */
    public static final String FULL_NAME = "FULL_NAME";
    public static final String IS_ACCOUNT_OWNER = "IS_ACCOUNT_OWNER";
    public static final String IS_CHILD = "IS_CHILD";
    public static final String IS_LOCKED = "IS_LOCKED";
    public static final String IS_PARENTAL_CONTROL = "IS_PARENTAL_CONTROL";
    public static final String PROFILE_ID = "PROFILE_ID";
    public static final String PROFILE_IMAGE = "PROFILE_IMAGE";
    public static final String PROFILE_INDEX = "PROFILE_INDEX";
    public static final String SHORT_NAME = "SHORT_NAME";
    /**
     * Android uses this to rebuild instances from a parcel and to allocate typed arrays.
     */
    public static final Parcelable.Creator<FamilyMember> CREATOR = new Parcelable.Creator<FamilyMember>() {
        @Override
        public FamilyMember createFromParcel(Parcel source) {
            return new FamilyMember(source);
        }

        @Override
        public FamilyMember[] newArray(int size) {
            return new FamilyMember[size];
        }
    };
    private String id;
    private String fullName;
    private String shortName;
    private String image;
    private boolean isLocked;
    /**
     * Set from the isAdd constructor argument or setAddMember.
     */
    private boolean isAddMember;
    private boolean isChild;
    private boolean isEdit;
    private boolean isAccountOwner;
    private boolean isParentalControl;
    private int childIndex;
    private int adultIndex;
    private int profileIndex;

    public FamilyMember() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.fullName);
        dest.writeString(this.shortName);
        dest.writeString(this.image);
        // Each flag is written as byte 1 or 0; the reader treats any non-zero byte as true.
        dest.writeByte(this.isLocked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAddMember ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isChild ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isEdit ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAccountOwner ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isParentalControl ? (byte) 1 : (byte) 0);
        // The three ints follow the six flag bytes; reordering any write needs the same change in
        // the Parcel constructor.
        dest.writeInt(this.childIndex);
        dest.writeInt(this.adultIndex);
        dest.writeInt(this.profileIndex);
    }

    /**
     * Leaves image null, the edit, owner and parental control flags false and all three indices 0.
     */
    public FamilyMember(String id, String fullName, String shortName, boolean isLocked, boolean isAdd, boolean isChild) {
        this.id = id;
        this.fullName = fullName;
        this.shortName = shortName;
        this.isLocked = isLocked;
        this.isAddMember = isAdd;
        this.isChild = isChild;
    }

    /**
     * Reads must follow the exact write order; reading fullName and shortName in swapped order
     * would swap the names after a round trip.
     */
    protected FamilyMember(Parcel in) {
        this.id = in.readString();
        this.fullName = in.readString();
        this.shortName = in.readString();
        this.image = in.readString();
        this.isLocked = in.readByte() != 0;
        this.isAddMember = in.readByte() != 0;
        this.isChild = in.readByte() != 0;
        this.isEdit = in.readByte() != 0;
        this.isAccountOwner = in.readByte() != 0;
        this.isParentalControl = in.readByte() != 0;
        this.childIndex = in.readInt();
        this.adultIndex = in.readInt();
        this.profileIndex = in.readInt();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    public String getFullName() {
        return fullName;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public int getProfileIndex() {
        return profileIndex;
    }

    public String getShortName() {
        return shortName;
    }

    public boolean isAccountOwner() {
        return isAccountOwner;
    }

    public boolean isAddMember() {
        return isAddMember;
    }

    public boolean isChild() {
        return isChild;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public boolean isParentalControl() {
        return isParentalControl;
    }

    public void setAccountOwner(boolean accountOwner) {
        isAccountOwner = accountOwner;
    }

    public void setAddMember(boolean addMember) {
        isAddMember = addMember;
    }

    public void setChild(boolean child) {
        isChild = child;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    public void setParentalControl(boolean parentalControl) {
        isParentalControl = parentalControl;
    }

    public void setProfileIndex(int profileIndex) {
        this.profileIndex = profileIndex;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }
}
