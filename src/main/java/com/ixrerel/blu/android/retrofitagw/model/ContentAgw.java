/*
 * Describes one content item with an id, type, title, year, rating and lists of images, vod types
 * and user nibbles, and carries it through a Parcel. Identity rests on the id alone: equals and
 * hashCode both use only that value, so two items with the same id but different titles count as
 * equal in sets and maps. getImage picks an image of a requested ImageTypeAgw by asking each Image
 * for its parsed type. The public constructor sets only the id.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerel.blu.android.enums.ImageTypeAgw;

import java.util.ArrayList;

public class ContentAgw implements Parcelable {

    private String id;
    private String contentType;
    private String title;
    private int madeYear;
    private double imdbRating;
    private ArrayList<Image> images;
    private ArrayList<VodType> vodTypes;
    private ArrayList<UserNibbles> userNibbles;
    private LikeInteraction likeInteraction;

    /**
     * Returns the first image in list order whose parsed type equals imageType, or null when the
     * list or the argument is null or nothing matches. Enum constants are unique, so == is enough.
     * Image.getTypeEnum runs on each image until a match, so its exceptions for an unknown or null
     * type string surface here.
     */
    public Image getImage(ImageTypeAgw imageType) {
        if (images != null && imageType != null) {
            for (Image image : images) {
                if (imageType == image.getTypeEnum()) {
                    return image;
                }
            }
        }
        return null;
    }

    public ContentAgw(String id) {
        this.id = id;
    }

    public String getContentType() {
        return contentType;
    }

    public String getId() {
        return id;
    }

    public ArrayList<Image> getImages() {
        return images;
    }

    public double getImdbRating() {
        return imdbRating;
    }

    public LikeInteraction getLikeInteraction() {
        return likeInteraction;
    }

    public int getMadeYear() {
        return madeYear;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<UserNibbles> getUserNibbles() {
        return userNibbles;
    }

    public ArrayList<VodType> getVodTypes() {
        return vodTypes;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ContentAgw) {
            ContentAgw obj = (ContentAgw) o;
            // The other object's id receives the equals call, so an argument with a null id throws
            // NullPointerException instead of returning false.
            return obj.getId().equals(id);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals because both depend only on id; a null id throws NullPointerException
        // here.
        return getId().hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is the wire format the private Parcel constructor reads back; adding or
        // reordering a field means changing both places identically.
        dest.writeString(this.id);
        dest.writeString(this.contentType);
        dest.writeString(this.title);
        dest.writeInt(this.madeYear);
        dest.writeDouble(this.imdbRating);
        dest.writeTypedList(this.images);
        dest.writeTypedList(this.vodTypes);
        dest.writeTypedList(this.userNibbles);
        // likeInteraction may be null; writeParcelable records a null marker and readParcelable
        // then returns null.
        dest.writeParcelable(this.likeInteraction, flags);
    }

    private ContentAgw(Parcel in) {
        this.id = in.readString();
        this.contentType = in.readString();
        this.title = in.readString();
        this.madeYear = in.readInt();
        this.imdbRating = in.readDouble();
        this.images = in.createTypedArrayList(Image.CREATOR);
        this.vodTypes = in.createTypedArrayList(VodType.CREATOR);
        this.userNibbles = in.createTypedArrayList(UserNibbles.CREATOR);
        // The class loader of LikeInteraction lets the Parcel locate the class recorded in the
        // stream.
        this.likeInteraction = in.readParcelable(LikeInteraction.class.getClassLoader());
    }

    public static final Parcelable.Creator<ContentAgw> CREATOR = new Parcelable.Creator<ContentAgw>() {
        @Override
        public ContentAgw createFromParcel(Parcel source) {
            return new ContentAgw(source);
        }

        @Override
        public ContentAgw[] newArray(int size) {
            return new ContentAgw[size];
        }
    };
}
