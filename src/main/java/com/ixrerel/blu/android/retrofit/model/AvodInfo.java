/*
 * Holds the settings of an informational dialog: title, description, sub-description, forward URL,
 * button text, a time interval and a show flag. It also holds a list of strings in where and a
 * list of integers in userStatus. The class has getters only. Parceling writes the seven scalar
 * fields first and the two lists last, and the Parcel constructor reads them in that same order.
 */
package com.ixrerel.blu.android.retrofit.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AvodInfo implements Parcelable {

    public static final Parcelable.Creator<AvodInfo> CREATOR = new Parcelable.Creator<AvodInfo>() {

        @Override
        public AvodInfo createFromParcel(Parcel in) {
            return new AvodInfo(in);
        }

        @Override
        public AvodInfo[] newArray(int size) {
            return new AvodInfo[size];
        }
    };

    private String avodInfoTitle;
    private String avodInfoDescription;
    private String avodInfoForwardInfoUrl;
    private String avodInfoSubDescription;
    private String avodInfoButtonText;
    private int avodInfoTimeInterval;
    private boolean isShowAvodInfoDialog;
    private List<String> where;
    private List<Integer> userStatus;

    public AvodInfo() {
    }

    private AvodInfo(Parcel in) {
        avodInfoTitle = in.readString();
        avodInfoDescription = in.readString();
        avodInfoForwardInfoUrl = in.readString();
        avodInfoSubDescription = in.readString();
        avodInfoButtonText = in.readString();
        avodInfoTimeInterval = in.readInt();
        // Byte to boolean: any nonzero value is true, matching the 0x01 and 0x00 written below.
        isShowAvodInfoDialog = in.readByte() != 0x00;
        // readList fills an existing list, so the lists must exist first
        where = new ArrayList<>();
        userStatus = new ArrayList<>();
        // readList appends what writeList stored. A null list written below adds nothing here, so
        // where and userStatus are never null after unparceling.
        in.readList(where, String.class.getClassLoader());
        in.readList(userStatus, Integer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used to write data on parcel.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(avodInfoTitle);
        out.writeString(avodInfoDescription);
        out.writeString(avodInfoForwardInfoUrl);
        out.writeString(avodInfoSubDescription);
        out.writeString(avodInfoButtonText);
        out.writeInt(avodInfoTimeInterval);
        out.writeByte((byte) (isShowAvodInfoDialog ? 0x01 : 0x00));
        // writeList tags each element with its type, which lets readList rebuild the Strings and
        // Integers.
        out.writeList(where);
        out.writeList(userStatus);
    }

    public String getAvodInfoButtonText() {
        return avodInfoButtonText;
    }

    public String getAvodInfoDescription() {
        return avodInfoDescription;
    }

    public String getAvodInfoForwardInfoUrl() {
        return avodInfoForwardInfoUrl;
    }

    public String getAvodInfoSubDescription() {
        return avodInfoSubDescription;
    }

    public int getAvodInfoTimeInterval() {
        return avodInfoTimeInterval;
    }

    public String getAvodInfoTitle() {
        return avodInfoTitle;
    }

    public List<String> getWhere() {
        return where;
    }

    public List<Integer> getUserStatus() {
        return userStatus;
    }

    public boolean isShowAvodInfoDialog() {
        return isShowAvodInfoDialog;
    }
}
