/*
 * Holds one page of content items from JSON, along with stats and paging counters, and getContents
 * converts each item into the app's Content model through AgwContent.getContent. The counters are
 * plain values as parsed and are not checked against the list size. Parcelling writes the
 * base-class fields first, then this class's fields in the order the private constructor reads
 * them back.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerel.blu.android.retrofit.model.Content;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class AgwContentResponse extends BaseResponse {

    @SerializedName("contents")
    private ArrayList<AgwContent> agwContents;
    @SerializedName("stats")
    private AgwProps stats;
    @SerializedName("totalCount")
    private int totalCount;
    @SerializedName("count")
    private int count;
    @SerializedName("currentPage")
    private int currentPage;
    @SerializedName("totalPage")
    private int totalPage;

    public ArrayList<AgwContent> getAgwContents() {
        return agwContents;
    }

    /**
     * Returns a new list on each call: empty when contents is null or empty, otherwise one freshly
     * built Content per item in the same order. For example, three parsed items give three
     * Contents.
     */
    public ArrayList<Content> getContents() {
        ArrayList<Content> contents = new ArrayList<>();

        if(agwContents!=null && agwContents.isEmpty()) {
            return new ArrayList<>();
        }

        if (agwContents != null) {
            for (AgwContent agwContent : agwContents) {
                contents.add(agwContent.getContent());
            }
        }
        return contents;
    }

    public AgwProps getStats() {
        return stats;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getCount() {
        return count;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPage() {
        return totalPage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields must come first, because the constructor's super(in) consumes them
        // before it reads the list.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.agwContents);
        dest.writeParcelable(this.stats, flags);
        dest.writeInt(this.totalCount);
        dest.writeInt(this.count);
        dest.writeInt(this.currentPage);
        dest.writeInt(this.totalPage);
    }

    private AgwContentResponse(Parcel in) {
        super(in);
        // Reads the list, stats and the four counters in the exact order writeToParcel wrote them.
        this.agwContents = in.createTypedArrayList(AgwContent.CREATOR);
        this.stats = in.readParcelable(AgwProps.class.getClassLoader());
        this.totalCount = in.readInt();
        this.count = in.readInt();
        this.currentPage = in.readInt();
        this.totalPage = in.readInt();
    }

    public static final Parcelable.Creator<AgwContentResponse> CREATOR = new Parcelable.Creator<AgwContentResponse>() {
        @Override
        public AgwContentResponse createFromParcel(Parcel source) {
            return new AgwContentResponse(source);
        }

        @Override
        public AgwContentResponse[] newArray(int size) {
            return new AgwContentResponse[size];
        }
    };
}
