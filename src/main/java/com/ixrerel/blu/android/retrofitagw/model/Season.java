/*
 * Holds a season's id, title and episode list, and can cross a Parcel. The list goes through
 * writeTypedList and comes back through createTypedArrayList with Episode's CREATOR. The episodes
 * therefore travel without class names, and Episode's own parcel format decides how they are read.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One season of a series as the gateway sends it in ContentDetail.seasons. episodeList may be
 * null when the server leaves the episodes out.
 */
public class Season implements Parcelable {

    private String id;
    private String title;

    /**
     * The JSON key is "episodes" while the field is named episodeList; without the annotation Gson
     * would leave it null.
     */
    @SerializedName("episodes")
    private List<Episode> episodeList;

    /**
     * Leaves every field null, episodeList included, until deserialization fills them.
     */
    public Season() {
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<Episode> getEpisodeList() {
        return episodeList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constructor reads id, title, episodes in this same order.
        dest.writeString(this.id);
        dest.writeString(this.title);
        // A null list is written as length -1 and read back as null, so the "no episodes sent"
        // case survives the parcel.
        dest.writeTypedList(this.episodeList);
    }

    protected Season(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        // Rebuilds each Episode with Episode.CREATOR, so Episode's write and read orders must
        // match each other.
        this.episodeList = in.createTypedArrayList(Episode.CREATOR);
    }

    public static final Parcelable.Creator<Season> CREATOR = new Parcelable.Creator<Season>() {
        @Override
        public Season createFromParcel(Parcel source) {
            return new Season(source);
        }

        @Override
        public Season[] newArray(int size) {
            return new Season[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
