/*
 * Holds one episode's metadata: identifiers, titles, season and episode numbers, rating, media,
 * tags, subtitle and dubbing tracks, a playback position and an offline flag. Every field has a
 * getter and none has a setter. writeToParcel and the Parcel constructor cover all fields in one
 * shared order, so an Episode comes back from a Parcel complete. Nested lists are rebuilt through
 * the CREATOR of each element type.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Episode implements Parcelable {

    private String id;
    private String contentType;
    private String title;
    private String description;
    private String path;
    private String url;
    private int madeYear;
    private int hit;
    private double imdbRating;
    private String endDate;
    private String channel;
    private String originalTitle;
    private int episodeNumber;
    private int seasonNumber;
    private String viewType;
    private List<Ancestor> ancestors;
    private List<Image> images;
    private List<VodType> vodTypes;
    private boolean free;
    private int duration;
    /**
     * The unqualified Media is a type from this package, distinct from the nested Epg.Media.
     */
    private List<Media> media;
    private List<VideoTag> videoTags;
    /**
     * subtitles and dubbings use the same element type and are told apart only by which list holds
     * them.
     */
    private List<AgwSubTitle> subtitles;
    private List<AgwSubTitle> dubbings;
    private int currentPosition;
    private boolean offline;

    public Episode() {
    }

    public String getChannel() {
        return channel;
    }

    public String getContentType() {
        return contentType;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public String getDescription() {
        return description;
    }

    public List<AgwSubTitle> getDubbings() {
        return dubbings;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getEpisodeNumber() {
        return episodeNumber;
    }

    public int getHit() {
        return hit;
    }

    public String getId() {
        return id;
    }

    public List<Image> getImages() {
        return images;
    }

    public List<Ancestor> getAncestors() {
        return ancestors;
    }

    public double getImdbRating() {
        return imdbRating;
    }

    public int getMadeYear() {
        return madeYear;
    }

    public String getOriginalTitle() {
        return originalTitle;
    }

    public String getPath() {
        return path;
    }

    public int getSeasonNumber() {
        return seasonNumber;
    }

    public List<AgwSubTitle> getSubtitles() {
        return subtitles;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getViewType() {
        return viewType;
    }

    public int getDuration() {
        return duration;
    }

    public List<Media> getMedia() {
        return media;
    }

    public List<VodType> getVodTypes() {
        return vodTypes;
    }

    public List<VideoTag> getVideoTags() {
        return videoTags;
    }

    public boolean isFree() {
        return free;
    }

    public boolean isOffline() {
        return offline;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format; the Parcel constructor reads the same sequence. A
        // mismatch shifts every later value, because a Parcel has no field names.
        dest.writeString(this.id);
        dest.writeString(this.contentType);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.path);
        dest.writeString(this.url);
        dest.writeInt(this.madeYear);
        dest.writeInt(this.hit);
        dest.writeDouble(this.imdbRating);
        dest.writeString(this.endDate);
        dest.writeString(this.channel);
        dest.writeString(this.originalTitle);
        dest.writeInt(this.episodeNumber);
        dest.writeInt(this.seasonNumber);
        dest.writeString(this.viewType);
        // The three lists go out between viewType and the free flag; each element is written
        // through its own writeToParcel.
        dest.writeTypedList(this.ancestors);
        dest.writeTypedList(this.images);
        dest.writeTypedList(this.vodTypes);
        // Booleans travel as one byte each, 1 for true and 0 for false; the constructor treats any
        // nonzero byte as true.
        dest.writeByte((byte) (this.free ? 1 : 0));
        dest.writeInt(this.duration);
        dest.writeTypedList(this.media);
        dest.writeTypedList(this.videoTags);
        dest.writeTypedList(this.subtitles);
        dest.writeTypedList(this.dubbings);
        // currentPosition and offline are written last, so they are read back last.
        dest.writeInt(this.currentPosition);
        dest.writeByte((byte) (this.offline ? 1 : 0));
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. A null list that was written
     * comes back as null.
     */
    protected Episode(Parcel in) {
        this.id = in.readString();
        this.contentType = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.path = in.readString();
        this.url = in.readString();
        this.madeYear = in.readInt();
        this.hit = in.readInt();
        this.imdbRating = in.readDouble();
        this.endDate = in.readString();
        this.channel = in.readString();
        this.originalTitle = in.readString();
        this.episodeNumber = in.readInt();
        this.seasonNumber = in.readInt();
        this.viewType = in.readString();
        this.ancestors = in.createTypedArrayList(Ancestor.CREATOR);
        this.images = in.createTypedArrayList(Image.CREATOR);
        this.vodTypes = in.createTypedArrayList(VodType.CREATOR);
        this.free = in.readByte() != 0;
        this.duration = in.readInt();
        this.media = in.createTypedArrayList(Media.CREATOR);
        this.videoTags = in.createTypedArrayList(VideoTag.CREATOR);
        // subtitles is read before dubbings, matching the write order. Both use
        // AgwSubTitle.CREATOR, so swapping these two lines would still run but would exchange the
        // two lists.
        this.subtitles = in.createTypedArrayList(AgwSubTitle.CREATOR);
        this.dubbings = in.createTypedArrayList(AgwSubTitle.CREATOR);
        this.currentPosition = in.readInt();
        this.offline = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Episode> CREATOR = new Parcelable.Creator<Episode>() {
        @Override
        public Episode createFromParcel(Parcel source) {
            return new Episode(source);
        }

        @Override
        public Episode[] newArray(int size) {
            return new Episode[size];
        }
    };
}
