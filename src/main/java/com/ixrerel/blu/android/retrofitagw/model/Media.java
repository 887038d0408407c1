/*
 * Describes one playable media entry: id, content type, dubbing language, DRM, HEVC and DVR flags,
 * a URL and two sizes, moved between components through a Parcel. The class has no setters, so the
 * public no-argument constructor leaves null strings, false flags and zero sizes. Within this
 * class, real values are assigned only by the parcel constructor.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Media implements Parcelable{
    private String id;
    private String contentType;
    private String dubbingLanguage;
    private boolean drm;
    private boolean hevc;
    private boolean dvr;
    private String url;
    private long sdSize;
    private long hdSize;

    public Media() {
    }

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel parcel) {
            return new Media(parcel);
        }

        @Override
        public Media[] newArray(int i) {
            return new Media[i];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.contentType);
        dest.writeString(this.dubbingLanguage);
        // Each boolean takes one byte, 1 for true and 0 for false; the reader treats any non-zero
        // byte as true.
        dest.writeByte(this.drm ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hevc ? (byte) 1 : (byte) 0);
        dest.writeByte(this.dvr ? (byte) 1 : (byte) 0);
        dest.writeString(this.url);
        dest.writeLong(this.sdSize);
        // The two sizes go last as longs. The parcel constructor must read these nine values in
        // exactly this order, or every later field is misread.
        dest.writeLong(this.hdSize);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Protected rather than private, so subclasses can rebuild the same parcel layout through
     * super.
     */
    protected Media(Parcel in) {
        this.id = in.readString();
        this.contentType = in.readString();
        this.dubbingLanguage = in.readString();
        this.drm = in.readByte() != 0;
        this.hevc = in.readByte() != 0;
        this.dvr = in.readByte() != 0;
        this.url = in.readString();
        this.sdSize = in.readLong();
        this.hdSize = in.readLong();
    }

    public String getContentType() {
        return contentType;
    }

    public String getDubbingLanguage() {
        return dubbingLanguage;
    }

    public long getHdSize() {
        return hdSize;
    }

    public String getId() {
        return id;
    }

    public long getSdSize() {
        return sdSize;
    }

    public String getUrl() {
        return url;
    }

    public boolean isDrm() {
        return drm;
    }

    public boolean isDvr() {
        return dvr;
    }

    public boolean isHevc() {
        return hevc;
    }


}
