/*
 * Holds display properties read from JSON (title, name, url, widget type, source type and
 * variation). getProps turns them into a Props object. The six strings also travel through a
 * Parcel, written and read back in the same fixed order.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerel.blu.android.retrofit.model.Props;

import com.google.gson.annotations.SerializedName;

public class AgwProps implements Parcelable {
    @SerializedName("title")
    private String title;
    @SerializedName("name")
    private String name;
    @SerializedName("url")
    private String url;
    @SerializedName("widgetType")
    private String widgetType;
    @SerializedName("sourceType")
    private String sourceType;
    @SerializedName("variation")
    private String variation;

    public String getName() {
        return name;
    }

    public String getSourceType() {
        return sourceType;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getVariation() {
        return variation;
    }

    public String getWidgetType() {
        return widgetType;
    }

    /**
     * Builds a new Props each call and maps name to setIxName, widgetType to setType and
     * sourceType to setSource.
     */
    public Props getProps() {
        Props props = new Props();
        // Each setter is called only for non-null values. A field missing from the JSON therefore
        // leaves whatever Props holds by default, instead of overwriting it with null.
        if (getTitle() != null) props.setTitle(getTitle());
        if (getUrl() != null) props.setUrl(getUrl());
        if (getName() != null) props.setIxName(getName());
        if (getWidgetType() != null) props.setType(getWidgetType());
        if (getSourceType() != null) props.setSource(getSourceType());
        if (getVariation() != null) props.setVariation(getVariation());
        return props;
    }

    public static final Parcelable.Creator<AgwProps> CREATOR = new Parcelable.Creator<AgwProps>() {
        @Override
        public AgwProps createFromParcel(Parcel parcel) {
            return new AgwProps(parcel);
        }

        @Override
        public AgwProps[] newArray(int size) {
            return new AgwProps[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order is title, name, url, widgetType, sourceType, variation. The private
        // constructor must read the fields in exactly this order.
        parcel.writeString(title);
        parcel.writeString(name);
        parcel.writeString(url);
        parcel.writeString(widgetType);
        parcel.writeString(sourceType);
        parcel.writeString(variation);
    }

    private AgwProps(Parcel in) {
        title = in.readString();
        name = in.readString();
        url = in.readString();
        widgetType = in.readString();
        sourceType = in.readString();
        variation = in.readString();
    }
}
