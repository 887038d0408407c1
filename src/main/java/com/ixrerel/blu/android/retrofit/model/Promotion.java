/*
 * Holds a list of Content items called Preroll plus two boolean flags, with getters and setters.
 * It moves across processes as a Parcelable.
 */
package com.ixrerel.blu.android.retrofit.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Preroll, hasKyb and hasWatchlist are written to the Parcel, so a copy rebuilt from a Parcel keeps
 * all three.
 */
public class Promotion implements Parcelable {

    private List<Content> Preroll;

    private boolean hasKyb;

    private boolean hasWatchlist;

    public Promotion() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The typed list comes first, then one byte per flag, and the constructor reads the same
        // three values in this order. A null list is written as a negative count and comes back as
        // null.
        dest.writeTypedList(this.Preroll);
        // Each flag becomes 1 or 0, and reading treats any nonzero byte as true.
        dest.writeByte(this.hasKyb ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasWatchlist ? (byte) 1 : (byte) 0);
    }

    /**
     * Because this constructor is protected, a subclass can call super(in) to read these three
     * values before its own.
     */
    protected Promotion(Parcel in) {
        this.Preroll = in.createTypedArrayList(Content.CREATOR);
        this.hasKyb = in.readByte() != 0;
        this.hasWatchlist = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Promotion> CREATOR = new Parcelable.Creator<Promotion>() {
        @Override
        public Promotion createFromParcel(Parcel source) {
            return new Promotion(source);
        }

        @Override
        public Promotion[] newArray(int size) {
            return new Promotion[size];
        }
    };

    /**
     * Returns the stored list itself, so changes made through it affect later writes.
     */
    public List<Content> getPreroll() {
        return this.Preroll;
    }

    public void setPreroll(List<Content> Preroll) {
        this.Preroll = Preroll;
    }

    public boolean isHasKyb() {
        return hasKyb;
    }

    public void setHasKyb(boolean hasKyb) {
        this.hasKyb = hasKyb;
    }

    public boolean isHasWatchlist() {
        return hasWatchlist;
    }

    public void setHasWatchlist(boolean hasWatchlist) {
        this.hasWatchlist = hasWatchlist;
    }
}
