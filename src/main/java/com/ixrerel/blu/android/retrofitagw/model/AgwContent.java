/*
 * Models one content item as Gson fills it from JSON, and converts it into the app's Content model
 * through getContent. getContent copies the text and number fields, maps the exclusive and
 * viewType strings to enum values, picks image ids by type through getImage, and takes the stream
 * details from the media list. Both getChannel and getContent read the same parsed fields and
 * change none of them. The Parcelable methods write and read every field in one fixed order, so
 * writeToParcel and the Parcel constructor must be changed together.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerel.blu.android.enums.ImageTypeAgw;
import com.ixrerel.blu.android.enums.ViewType;
import com.ixrerel.blu.android.retrofit.model.Content;
import com.ixrerel.blu.android.retrofit.model.Exclusive;

import java.util.List;

import com.google.gson.annotations.SerializedName;

import managers.SessionManager2;

public class AgwContent implements Parcelable {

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
	@SerializedName("exclusive")
	private String exclusive;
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
	@SerializedName("announcement")
	private String announcement;
	@SerializedName("genres")
	private List<Genres> genres;
	@SerializedName("userNibbles")
	private List<UserNibbles> userNibbles;
	@SerializedName("badge")
	private Badge badge;
	@SerializedName("favorite")
	private boolean favorite;
	@SerializedName("isPromoTrailer")
	private boolean isPromoTrailer;
	@SerializedName("media")
	private List<Media> media;
	/**
	 * Only the first channel title is used, through getChannel.
	 */
	@SerializedName("channel")
	private AgwChannel channel;
	@SerializedName("viewType")
	private String viewType;
	@SerializedName("pageSubType")
	private String pageSubType;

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

	public String getExclusive() {
		return exclusive;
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

	public boolean isFavorite() {
		return favorite;
	}

	public Badge getBadge() {
		return badge;
	}

	/**
	 * Returns the first channel title, or null when the channel is absent, its list is null or the
	 * list is empty, so getContent needs only a single null check.
	 */
	public String getChannel() {
		if(channel != null && channel.getChannelList()!= null && !channel.getChannelList().isEmpty()) {
			return channel.getChannelList().get(0);
		}
		return null;
	}

	public List<Media> getMedia() {
		return media;
	}

	public String getViewType() {
		return viewType;
	}

	public String getAnnouncement() {
		return announcement;
	}

	public String getPageSubType() {
		return pageSubType;
	}

	/**
	 * Linear scan that returns the first image whose enum type equals type; it returns null for a
	 * null list, a null type or no match. For example, with images typed [LOGO, PORTRAIT,
	 * PORTRAIT], asking for PORTRAIT yields the second element.
	 */
	public Image getImage(List<Image> list, ImageTypeAgw type) {
		if (list != null && type != null) {
			for (Image image : list) {
				if (type == image.getTypeEnum()) {
					return image;
				}
			}
		}
		return null;
	}

	/**
	 * Builds a new Content on every call; nothing is cached, so the fields and the CDN setting are
	 * read afresh each time.
	 */
	public Content getContent() {
		Content content = new Content();

		// Null text fields are not passed on, which leaves the matching Content field as new
		// Content() created it.
		if (getId() != null) {
			content.setId(getId());
		}

		if (getContentType() != null) {
			content.setContentType(getContentType());
		}

		if (getTitle() != null) {
			content.setTitle(getTitle());
		}

		if (getDescription() != null) {
			content.setDescription(getDescription());
		}

		if (getAnnouncement() != null) {
			content.setAnnouncement(getAnnouncement());
		}

		// Matching is exact and case-sensitive: "original" maps to YES and "onlyBrivoLor" to
		// ONLYBLUTV. Anything else, null included, maps to NO.
		if (getExclusive() != null && getExclusive().equals("original")) {
			content.setExclusive(Exclusive.YES.toString());
		} else if (getExclusive() != null && getExclusive().equals("onlyBrivoLor")) {
			content.setExclusive(Exclusive.ONLYBLUTV.toString());
		} else {
			content.setExclusive(Exclusive.NO.toString());
		}

		// One url feeds the url, the custom url and the play url alike.
		if (getUrl() != null) {
			content.setUrl(getUrl());
			content.setCustomUrl(getUrl());
			content.setPlayUrl(getUrl());
		}

		// Primitive fields are always copied; when they are absent from the JSON, Gson leaves them
		// at 0, 0.0 or false.
		content.setMadeYear(getMadeYear());

		content.setImdbRating(getImdbRating());

		content.setPromoTrailer(isPromoTrailer);

		content.setFavorite(isFavorite());

		// Path is copied even when null, unlike the text fields above.
		content.setPath(getPath());

		if (getImage(getImages(), ImageTypeAgw.PORTRAIT) != null) {
			content.setImage(getImage(getImages(), ImageTypeAgw.PORTRAIT).getId());
		}

		if (getImage(getImages(), ImageTypeAgw.LANDSCAPE) != null) {
			content.setImageLandscape(getImage(getImages(), ImageTypeAgw.LANDSCAPE).getId());
		}

		if (getImage(getImages(), ImageTypeAgw.LOGO) != null) {
			content.setImageLogo(getImage(getImages(), ImageTypeAgw.LOGO).getId());
		}

		// The alternate image prefers the GALLERY image and falls back to PORTRAIT; with neither
		// of them, it stays unset.
		if (getImage(getImages(), ImageTypeAgw.GALLERY) != null) {
			content.setAlternateImage(getImage(getImages(), ImageTypeAgw.GALLERY).getId());
		} else if (getImage(getImages(), ImageTypeAgw.PORTRAIT) != null) {
			content.setAlternateImage(getImage(getImages(), ImageTypeAgw.PORTRAIT).getId());
		}

		// The media id is the content id itself.
		content.setMediaId(getId());

		// A single Content.Media object is shared by every matching entry, so when several entries
		// qualify, the last one in list order decides the source, DRM, DVR and sizes. For example,
		// media [hls A, non-HEVC dash B] ends with B's url.
		if (getMedia() != null && !getMedia().isEmpty()) {

			Content.Media mediaContent = new Content.Media();

			for (Media media : getMedia()) {
				// Only non-HEVC DASH entries qualify here; HLS entries below qualify whatever
				// their HEVC flag.
				if (media.getContentType() != null && media.getContentType().equals("dash") && !media.isHevc()) {
					mediaContent.setId(getId());
					mediaContent.setSource(media.getUrl());
					mediaContent.setDRM(media.isDrm());
					mediaContent.setDVR(media.isDvr());
					mediaContent.setHDFileSize(media.getHdSize());
					mediaContent.setSDFileSize(media.getSdSize());
					content.setMedia(mediaContent);
				}

				if (media.getContentType() != null && media.getContentType().equals("hls")) {
					mediaContent.setId(getId());
					mediaContent.setSource(media.getUrl());
					mediaContent.setDRM(media.isDrm());
					mediaContent.setDVR(media.isDvr());
					mediaContent.setHDFileSize(media.getHdSize());
					mediaContent.setSDFileSize(media.getSdSize());
					content.setMedia(mediaContent);
				}
			}
		}

		if (getBadge() != null) {
			Content.Badge badge = new Content.Badge();
			// The badge type is copied as is, and the badge title becomes the Content badge text.
			badge.setType(getBadge().getType());
			badge.setText(getBadge().getTitle());
			content.setBadge(badge);
		}

		if (getChannel() != null) {
			Content.Channel contentChannel = new Content.Channel();
			contentChannel.setTitle(getChannel());
			content.setChannel(contentChannel);
		}

		// The CDN url comes from the session manager's current config at conversion time, not from
		// this item.
		content.setCDN(SessionManager2.getInstance().getConfig().getCdnUrl());

		content.setSubType(getPageSubType());

		// Exact, case-sensitive match; any other value, null included, leaves the view type unset.
		if(getViewType() != null && getViewType().equals("ComingSoon")) {
			content.setViewType(ViewType.COMING_SOON);
		} else if(getViewType() != null && getViewType().equals("Default")) {
			content.setViewType(ViewType.DEFAULT);
		}

		return content;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.contentType);
		dest.writeString(this.title);
		dest.writeString(this.description);
		dest.writeString(this.path);
		dest.writeString(this.url);
		dest.writeString(this.exclusive);
		dest.writeInt(this.madeYear);
		dest.writeDouble(this.imdbRating);
		dest.writeTypedList(this.images);
		dest.writeTypedList(this.vodTypes);
		dest.writeString(this.trailerUrl);
		dest.writeString(this.announcement);
		dest.writeTypedList(this.genres);
		dest.writeTypedList(this.userNibbles);
		dest.writeParcelable(this.badge, flags);
		// Each boolean travels as one byte, 1 for true and 0 for false; the reader treats any
		// non-zero byte as true.
		dest.writeByte(this.favorite ? (byte) 1 : (byte) 0);
		dest.writeTypedList(this.media);
		dest.writeParcelable(this.channel, flags);
		dest.writeString(this.pageSubType);
		dest.writeByte(this.isPromoTrailer ? (byte) 1 : (byte) 0);
		dest.writeString(this.viewType);
	}

	/**
	 * Mirrors writeToParcel step by step: typed lists are rebuilt with each element class's
	 * CREATOR, and the nested parcelables with their own class loader.
	 */
	private AgwContent(Parcel in) {
		this.id = in.readString();
		this.contentType = in.readString();
		this.title = in.readString();
		this.description = in.readString();
		this.path = in.readString();
		this.url = in.readString();
		this.exclusive = in.readString();
		this.madeYear = in.readInt();
		this.imdbRating = in.readDouble();
		this.images = in.createTypedArrayList(Image.CREATOR);
		this.vodTypes = in.createTypedArrayList(VodType.CREATOR);
		this.trailerUrl = in.readString();
		this.announcement = in.readString();
		this.genres = in.createTypedArrayList(Genres.CREATOR);
		this.userNibbles = in.createTypedArrayList(UserNibbles.CREATOR);
		this.badge = in.readParcelable(Badge.class.getClassLoader());
		this.favorite = in.readByte() != 0;
		this.media = in.createTypedArrayList(Media.CREATOR);
		this.channel = in.readParcelable(AgwChannel.class.getClassLoader());
		this.pageSubType = in.readString();
		this.isPromoTrailer = in.readByte() != 0;
		this.viewType = in.readString();
	}

	public static final Creator<AgwContent> CREATOR = new Creator<AgwContent>() {
		@Override
		public AgwContent createFromParcel(Parcel source) {
			return new AgwContent(source);
		}

		@Override
		public AgwContent[] newArray(int size) {
			return new AgwContent[size];
		}
	};

}
