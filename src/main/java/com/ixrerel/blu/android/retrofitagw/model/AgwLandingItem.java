/*
 * Holds one landing page entry parsed from JSON: a title, a description, an image and its
 * orientation. AgwLandingResponse.getLandingControls copies these four strings into a page
 * control. Parcelling handles the base-class fields first, then the four strings in one fixed
 * order on both sides.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerel.blu.android.retrofit.response.BaseResponse;

import com.google.gson.annotations.SerializedName;

public class AgwLandingItem extends BaseResponse {

	@SerializedName("title")
	private String title;
	@SerializedName("description")
	private String description;
	@SerializedName("image")
	private String image;
	@SerializedName("imageOrientation")
	private String imageOrientation;

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getImage() {
		return image;
	}

	public String getImageOrientation() {
		return imageOrientation;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The base fields go first, and the constructor reads title, description, image and
		// orientation back in the same order.
		super.writeToParcel(dest, flags);
		dest.writeString(this.title);
		dest.writeString(this.description);
		dest.writeString(this.image);
		dest.writeString(this.imageOrientation);
	}

	private AgwLandingItem(Parcel in) {
		super(in);
		this.title = in.readString();
		this.description = in.readString();
		this.image = in.readString();
		this.imageOrientation = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<AgwLandingItem> CREATOR = new Parcelable.Creator<AgwLandingItem>() {
		@Override
		public AgwLandingItem createFromParcel(Parcel source) {
			return new AgwLandingItem(source);
		}

		@Override
		public AgwLandingItem[] newArray(int size) {
			return new AgwLandingItem[size];
		}
	};
}
