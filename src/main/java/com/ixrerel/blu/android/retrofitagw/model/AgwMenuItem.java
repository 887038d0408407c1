/*
 * Holds one menu entry parsed from JSON through the Gson keys on its fields and turns it into a
 * Page.Data.Model.Control with convertToControl. It also travels between Android components as a
 * Parcelable: writeToParcel and the private Parcel constructor handle the BaseResponse part first,
 * then this class's fields in one fixed order. A new instance is rebuilt only through CREATOR.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerel.blu.android.retrofit.model.Page;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class AgwMenuItem extends BaseResponse {

    @SerializedName("title")
    private String title;
    @SerializedName("viewType")
    private String viewType;
    @SerializedName("logoId")
    private String logoId;
    @SerializedName("targetId")
    private String targetId;
    @SerializedName("targetPath")
    private String targetPath;
    @SerializedName("targetContentTypes")
    private List<String> targetContentTypes;
    @SerializedName("targetPackage")
    private String targetPackage;
    /**
     * Filled from the JSON key given in the annotation, not from a key that matches the field
     * name. convertToControl uses this value both as the control's name and, when it is non-empty,
     * as its url.
     */
    @SerializedName("deepLinkginUrl")
    private String deepLinkingUrl;
    @SerializedName("sort")
    private boolean sort;
    @SerializedName("personalHeadline")
    private boolean personalHeadline;

    public String getDeepLinkingUrl() {
        return deepLinkingUrl;
    }

    public String getLogoId() {
        return logoId;
    }

    public List<String> getTargetContentTypes() {
        return targetContentTypes;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTargetPackage() {
        return targetPackage;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public String getTitle() {
        return title;
    }

    public String getViewType() {
        return viewType;
    }

    public boolean isPersonalHeadline() {
        return personalHeadline;
    }

    public boolean isSort() {
        return sort;
    }

    /**
     * Builds a new control from title, the url choice below, targetId and the content types.
     * viewType, logoId, targetPackage, sort and personalHeadline are not carried over.
     */
    public Page.Data.Model.Control convertToControl() {
        Page.Data.Model.Control control = new Page.Data.Model.Control();
        control.setIxName(getDeepLinkingUrl());
        control.setTitle(getTitle());
        // The deep link wins over the path only when it is non-null and non-empty. For example,
        // deepLinkingUrl "" and targetPath "/a" give url "/a", while deepLinkingUrl "x" gives url
        // "x".
        if (getDeepLinkingUrl() == null || getDeepLinkingUrl().isEmpty())
            control.setUrl(getTargetPath());
        else control.setUrl(getDeepLinkingUrl());
        control.setTargetUrl(getTargetId());
        // The control always gets its own new list, empty when targetContentTypes is null or
        // empty, so it never receives null and never shares this item's list.
        ArrayList<String> contentTypes = new ArrayList<>();
        if (getTargetContentTypes() != null && !getTargetContentTypes().isEmpty()) {
            contentTypes.addAll(getTargetContentTypes());
        }
        control.setContentTypes(contentTypes);
        return control;
    }

    public static final Creator<AgwMenuItem> CREATOR = new Creator<AgwMenuItem>() {
        @Override
        public AgwMenuItem createFromParcel(Parcel in) {
            return new AgwMenuItem(in);
        }

        @Override
        public AgwMenuItem[] newArray(int size) {
            return new AgwMenuItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The parent's fields go first, and the Parcel constructor reads them back first through
        // super(in). Every write here must keep the same order as the reads there.
        super.writeToParcel(parcel, i);
        parcel.writeString(title);
        parcel.writeString(viewType);
        parcel.writeString(logoId);
        parcel.writeString(targetId);
        parcel.writeString(targetPath);
        parcel.writeList(targetContentTypes);
        parcel.writeString(targetPackage);
        parcel.writeString(deepLinkingUrl);
        // Booleans travel as one byte each, 1 or 0. The constructor turns any non-zero byte back
        // into true.
        parcel.writeByte((byte) (sort ? 1 : 0));
        parcel.writeByte((byte) (personalHeadline ? 1 : 0));
    }

    private AgwMenuItem(Parcel in) {
        super(in);
        title = in.readString();
        viewType = in.readString();
        logoId = in.readString();
        targetId = in.readString();
        targetPath = in.readString();
        // readList fills this freshly created list, so targetContentTypes is never null after
        // unparceling, even when it was null before writing.
        targetContentTypes = new ArrayList<>();
        in.readList(targetContentTypes, String.class.getClassLoader());
        targetPackage = in.readString();
        deepLinkingUrl = in.readString();
        sort = in.readByte() != 0;
        personalHeadline = in.readByte() != 0;
    }
}
