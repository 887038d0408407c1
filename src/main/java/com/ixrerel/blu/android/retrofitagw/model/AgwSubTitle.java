/*
 * Holds one track's id, language code and two display names, with getters and no setters. The
 * public no-arg constructor is kept for deserialization. Parcelable support writes the four
 * strings in one fixed order and reads them back in that order through the protected constructor.
 * A null string survives the round trip as null.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A subtitle or dubbing track of an Episode. The subtitle file is fetched from the subtitle CDN
 * by id; language is the track's language code.
 */
public class AgwSubTitle implements Parcelable {

    /**
     * Id of the track's file on the subtitle CDN, as the class comment notes.
     */
    private String id;
    private String language;
    private String name;
    private String nativeName;

    /**
     * Leaves all fields null; deserialization fills them.
     */
    public AgwSubTitle() {
    }

    public String getId() {
        return id;
    }

    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }

    public String getNativeName() {
        return nativeName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constructor reads the four strings in this same order.
        dest.writeString(this.id);
        dest.writeString(this.language);
        dest.writeString(this.name);
        dest.writeString(this.nativeName);
    }

    /**
     * Protected, so a subclass can extend the parcel format by reading its own fields after these
     * four.
     */
    protected AgwSubTitle(Parcel in) {
        this.id = in.readString();
        this.language = in.readString();
        this.name = in.readString();
        this.nativeName = in.readString();
    }

    /**
     * Found by name when a list or field of this type is unparceled.
     */
    public static final Parcelable.Creator<AgwSubTitle> CREATOR = new Parcelable.Creator<AgwSubTitle>() {
        @Override
        public AgwSubTitle createFromParcel(Parcel source) {
            return new AgwSubTitle(source);
        }

        @Override
        public AgwSubTitle[] newArray(int size) {
            return new AgwSubTitle[size];
        }
    };

    /**
     * The object holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
