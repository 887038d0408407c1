/*
 * Holds the text, icon url, button labels and view id of one pop-up, parsed from JSON by the Gson
 * keys. It is parceled as the BaseResponse data followed by its six strings. AgwPopUpResponse
 * collects these items in its mobilePopUpItems list.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerel.blu.android.retrofit.response.BaseResponse;

import com.google.gson.annotations.SerializedName;

public class AgwPopUpItem extends BaseResponse {

    @SerializedName("iconUrl")
    private String iconUrl;
    @SerializedName("header")
    private String header;
    @SerializedName("content")
    private String content;
    @SerializedName("positiveButton")
    private String positiveButton;
    @SerializedName("negativeButton")
    private String negativeButton;
    @SerializedName("viewId")
    private String viewId;

    public String getContent() {
        return content;
    }

    public String getHeader() {
        return header;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getNegativeButton() {
        return negativeButton;
    }

    public String getPositiveButton() {
        return positiveButton;
    }

    public String getViewId() {
        return viewId;
    }

    public static final Creator<AgwPopUpItem> CREATOR = new Creator<AgwPopUpItem>() {
        @Override
        public AgwPopUpItem createFromParcel(Parcel in) {
            return new AgwPopUpItem(in);
        }

        @Override
        public AgwPopUpItem[] newArray(int size) {
            return new AgwPopUpItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order is parent data, then iconUrl, header, content, positiveButton, negativeButton
        // and viewId. The Parcel constructor reads in this same order. Swapping any two writes
        // would silently put values into the wrong fields.
        super.writeToParcel(parcel, i);
        parcel.writeString(iconUrl);
        parcel.writeString(header);
        parcel.writeString(content);
        parcel.writeString(positiveButton);
        parcel.writeString(negativeButton);
        parcel.writeString(viewId);
    }

    /**
     * Used only by CREATOR, including when AgwPopUpResponse rebuilds its list with
     * createTypedArrayList.
     */
    private AgwPopUpItem(Parcel in) {
        super(in);
        iconUrl = in.readString();
        header = in.readString();
        content = in.readString();
        positiveButton = in.readString();
        negativeButton = in.readString();
        viewId = in.readString();
    }
}
