/*
 * Holds the id, content type, title, url and self path of an ancestor entry from JSON, all as
 * strings. It can be passed through a Parcel.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Ancestor implements Parcelable {

    @SerializedName("id")
    private String id;
    @SerializedName("contentType")
    private String contentType;
    @SerializedName("title")
    private String title;
    @SerializedName("url")
    private String url;
    @SerializedName("selfPath")
    private String selfPath;

    public Ancestor() {
    }

    public String getContentType() {
        return contentType;
    }

    public String getId() {
        return id;
    }

    public String getSelfPath() {
        return selfPath;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order is id, contentType, title, url, selfPath. The protected constructor reads the
        // fields back in this same order.
        parcel.writeString(id);
        parcel.writeString(contentType);
        parcel.writeString(title);
        parcel.writeString(url);
        parcel.writeString(selfPath);
    }

    public static final Parcelable.Creator<Ancestor> CREATOR = new Parcelable.Creator<Ancestor>() {
        public Ancestor createFromParcel(Parcel in) {
            return new Ancestor(in);
        }

        public Ancestor[] newArray(int size) {
            return new Ancestor[size];
        }
    };

    /**
     * Protected, so a subclass can reuse it, but a subclass must then read its own fields after
     * these five.
     */
    protected Ancestor(Parcel in) {
        id = in.readString();
        contentType = in.readString();
        title = in.readString();
        url = in.readString();
        selfPath = in.readString();
    }

}
