/*
 * Holds the title, body text, button label and image id of one redirect pop-up from JSON. It is
 * parceled after its BaseResponse data. AgwPopUpResponse keeps these items in its
 * paymentRedirectPopUpItems list.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerel.blu.android.retrofit.response.BaseResponse;

import com.google.gson.annotations.SerializedName;

public class AgwRedirectPopUpItem extends BaseResponse {

    @SerializedName("title")
    private String title;
    @SerializedName("contentText")
    private String contentText;
    @SerializedName("positiveButton")
    private String positiveButton;
    @SerializedName("imageId")
    private String imageId;

    public String getContentText() {
        return contentText;
    }

    public String getImageId() {
        return imageId;
    }

    public String getPositiveButton() {
        return positiveButton;
    }

    public String getTitle() {
        return title;
    }

    public static final Creator<AgwRedirectPopUpItem> CREATOR = new Creator<AgwRedirectPopUpItem>() {
        @Override
        public AgwRedirectPopUpItem createFromParcel(Parcel in) {
            return new AgwRedirectPopUpItem(in);
        }

        @Override
        public AgwRedirectPopUpItem[] newArray(int size) {
            return new AgwRedirectPopUpItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The parent data goes first, then title, contentText, positiveButton and imageId. Any
        // change to this order must be made in the Parcel constructor as well.
        super.writeToParcel(parcel, i);
        parcel.writeString(title);
        parcel.writeString(contentText);
        parcel.writeString(positiveButton);
        parcel.writeString(imageId);
    }

    /**
     * Reached only through CREATOR, including the typed-list read in AgwPopUpResponse. It mirrors
     * writeToParcel field by field.
     */
    private AgwRedirectPopUpItem(Parcel in) {
        super(in);
        title = in.readString();
        contentText = in.readString();
        positiveButton = in.readString();
        imageId = in.readString();
    }
}
