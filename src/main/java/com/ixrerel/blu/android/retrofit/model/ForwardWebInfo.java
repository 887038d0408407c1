/*
 * Carries ten strings (titles, contents, button texts, an image id and a link) through an Android
 * Parcel. writeToParcel writes the fields one after another, and the private Parcel constructor,
 * reached through CREATOR, reads them back in the same sequence. The two orders must stay
 * identical, or every later field lands in the wrong variable. The public no-argument constructor
 * leaves all fields null.
 */
package com.ixrerel.blu.android.retrofit.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ForwardWebInfo implements Parcelable {

    /**
     * Nothing in this class assigns these fields except the Parcel constructor, and callers can
     * only read them through the getters.
     */
    private String forwardTitle;
    private String forwardContent;
    private String forwardButtonText;
    private String forwardPosterTitle;
    private String forwardPosterContent;
    private String forwardPosterUpdateTitle;
    private String forwardPosterUpdateContent;
    private String forwardPosterButtonText;
    private String forwardPosterImageId;
    private String forwardLink;

    // Getters
    public String getForwardButtonText() {
        return forwardButtonText;
    }
    public String getForwardContent() {
        return forwardContent;
    }
    public String getForwardLink() {
        return forwardLink;
    }
    public String getForwardPosterButtonText() {
        return forwardPosterButtonText;
    }
    public String getForwardPosterContent() {
        return forwardPosterContent;
    }
    public String getForwardPosterImageId() {
        return forwardPosterImageId;
    }
    public String getForwardPosterTitle() {
        return forwardPosterTitle;
    }
    public String getForwardPosterUpdateContent() {
        return forwardPosterUpdateContent;
    }
    public String getForwardPosterUpdateTitle() {
        return forwardPosterUpdateTitle;
    }
    public String getForwardTitle() {
        return forwardTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so a missing text survives the round trip as null.
        dest.writeString( forwardTitle );
        dest.writeString( forwardContent );
        dest.writeString( forwardButtonText );
        dest.writeString( forwardPosterTitle );
        dest.writeString( forwardPosterContent );
        dest.writeString( forwardPosterUpdateTitle );
        dest.writeString( forwardPosterUpdateContent );
        dest.writeString( forwardPosterButtonText );
        dest.writeString( forwardPosterImageId );
        dest.writeString( forwardLink );
    }

    /**
     * Android looks up this static CREATOR field to rebuild ForwardWebInfo instances from a
     * Parcel, for example when one is passed inside an Intent or Bundle.
     */
    public static final Creator<ForwardWebInfo> CREATOR = new Creator<ForwardWebInfo>() {
        @Override
        public ForwardWebInfo createFromParcel(Parcel in) {
            return new ForwardWebInfo( in );
        }

        @Override
        public ForwardWebInfo[] newArray(int size) {
            return new ForwardWebInfo[size];
        }
    };

    public ForwardWebInfo() {
    }

    private ForwardWebInfo(Parcel in) {

        // Reads mirror the write order exactly, from forwardTitle first to forwardLink last.
        forwardTitle = in.readString();
        forwardContent = in.readString();
        forwardButtonText = in.readString();
        forwardPosterTitle = in.readString();
        forwardPosterContent = in.readString();
        forwardPosterUpdateTitle = in.readString();
        forwardPosterUpdateContent = in.readString();
        forwardPosterButtonText = in.readString();
        forwardPosterImageId = in.readString();
        forwardLink = in.readString();

    }
}
