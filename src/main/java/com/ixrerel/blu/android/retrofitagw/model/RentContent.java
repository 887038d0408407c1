/*
 * One rented title parsed from JSON, with a mapper to the app's general Content model and
 * Parcelable support. getContent copies id, text, URL, year, rating, the first portrait and
 * landscape image ids and the badge into a new Content. It also stamps the CDN base from
 * SessionManager2's current config. writeToParcel and the private constructor move every field in
 * declaration order, and CREATOR ties the constructor to Parcel readers such as Rent's typed list.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerel.blu.android.enums.ImageTypeAgw;
import com.ixrerel.blu.android.retrofit.model.Content;

import java.util.List;

import com.google.gson.annotations.SerializedName;

import managers.SessionManager2;

public class RentContent implements Parcelable {
    @SerializedName("id")
    private String id;

    @SerializedName("contentType")
    private String contentType;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("path")
    private String path;

    @SerializedName("url")
    private String url;

    @SerializedName("madeYear")
    private int madeYear;

    @SerializedName("imdbRating")
    private double imdbRating;

    @SerializedName("images")
    private List<Image> images;

    @SerializedName("vodTypes")
    private List<VodType> vodTypes;

    @SerializedName("trailerUrl")
    private String trailerUrl;

    @SerializedName("genres")
    private List<Genres> genres;

    @SerializedName("userNibbles")
    private List<UserNibbles> userNibbles;

    @SerializedName("badge")
    private Badge badge;

    @SerializedName("favorite")
    private boolean favorite;

    public String getId() {
        return id;
    }

    public String getContentType() {
        return contentType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public int getMadeYear() {
        return madeYear;
    }

    public double getImdbRating() {
        return imdbRating;
    }

    public List<Image> getImages() {
        return images;
    }

    public List<VodType> getVodTypes() {
        return vodTypes;
    }

    public String getTrailerUrl() {
        return trailerUrl;
    }

    public List<Genres> getGenres() {
        return genres;
    }

    public List<UserNibbles> getUserNibbles() {
        return userNibbles;
    }

    public Badge getBadge() {
        return badge;
    }

    public boolean isFavorite() {
        return favorite;
    }

    /**
     * Builds a new Content on each call. String fields are set only when non-null, so Content
     * keeps its own defaults for missing ones. Year and rating are primitives and are always
     * copied, and they are zero when the JSON lacked them.
     */
    public Content getContent() {
        Content content = new Content();
        if (getId() != null) content.setId(getId());
        if (getContentType() != null) content.setContentType(getContentType());
        if (getTitle() != null) content.setTitle(getTitle());
        if (getDescription() != null) content.setDescription(getDescription());
        // The single url feeds url, custom url and play url alike, so all three point at the same
        // address.
        if (getUrl() != null) {
            content.setUrl(getUrl());
            content.setCustomUrl(getUrl());
            content.setPlayUrl(getUrl());
        }

        content.setMadeYear(getMadeYear());
        content.setImdbRating(getImdbRating());
        // Images are matched by type enum, and with no images list or no match the Content image
        // fields stay unset.
        Image portrait = getImage(getImages(), ImageTypeAgw.PORTRAIT);
        if (portrait != null) content.setImage(portrait.getId());
        Image landscape = getImage(getImages(), ImageTypeAgw.LANDSCAPE);
        if (landscape != null) content.setImageLandscape(landscape.getId());
        // Unlike the guarded setters above, the media id is always set from id, even when id is
        // null.
        content.setMediaId(getId());

        if (getBadge() != null) {
            // The source badge's title becomes Content.Badge's text, and its type is copied
            // unchanged.
            Content.Badge badge = new Content.Badge();
            badge.setType(getBadge().getType());
            badge.setText(getBadge().getTitle());
            content.setBadge(badge);
        }
        // SessionManager2 must hold a config when this runs, because the CDN url is read at call
        // time rather than kept on this object.
        content.setCDN(SessionManager2.getInstance().getConfig().getCdnUrl());


        return content;
    }

    /**
     * Returns the first image in list order whose type enum is imageType, so with two portrait
     * images the earlier one wins. A null list or type, or no match, gives null.
     */
    public Image getImage(List<Image> list, ImageTypeAgw imageType) {
        if (list == null || imageType == null) return null;
        for (Image image : list) {
            if (imageType == image.getTypeEnum()) {
                return image;
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order must match the private constructor's reads one for one. Typed lists and
        // the badge rely on their own classes' CREATOR and class loader to rebuild.
        dest.writeString(this.id);
        dest.writeString(this.contentType);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.path);
        dest.writeString(this.url);
        dest.writeInt(this.madeYear);
        dest.writeDouble(this.imdbRating);
        dest.writeTypedList(this.images);
        dest.writeTypedList(this.vodTypes);
        dest.writeString(this.trailerUrl);
        dest.writeTypedList(this.genres);
        dest.writeTypedList(this.userNibbles);
        dest.writeParcelable(this.badge, flags);
        dest.writeByte(this.favorite ? (byte) 1 : (byte) 0);
    }

    private RentContent(Parcel in) {
        this.id = in.readString();
        this.contentType = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.path = in.readString();
        this.url = in.readString();
        this.madeYear = in.readInt();
        this.imdbRating = in.readDouble();
        this.images = in.createTypedArrayList(Image.CREATOR);
        this.vodTypes = in.createTypedArrayList(VodType.CREATOR);
        this.trailerUrl = in.readString();
        this.genres = in.createTypedArrayList(Genres.CREATOR);
        this.userNibbles = in.createTypedArrayList(UserNibbles.CREATOR);
        this.badge = in.readParcelable(Badge.class.getClassLoader());
        this.favorite = in.readByte() != 0;
    }

    public static final Parcelable.Creator<RentContent> CREATOR = new Parcelable.Creator<RentContent>() {
        @Override
        public RentContent createFromParcel(Parcel source) {
            return new RentContent(source);
        }

        @Override
        public RentContent[] newArray(int size) {
            return new RentContent[size];
        }
    };
}
