/*
 * Wraps an ad-unit reply: a size string, the ad unit id, a nested AgwAdConfig and an allVisible
 * flag. These follow the BaseResponse fields in the Parcel. getAdSize turns the size string into a
 * Google Mobile Ads AdSize.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.annotation.SuppressLint;
import android.os.Parcel;

import com.ixrerel.blu.android.retrofit.response.BaseResponse;
import com.google.android.gms.ads.AdSize;

import com.google.gson.annotations.SerializedName;

public class AgwAdResponse extends BaseResponse {

	//-- Class properties

	@SerializedName("size")
	private String size;
	@SerializedName("adUnit")
	private String adUnit;
	@SerializedName("config")
	private AgwAdConfig agwAdConfig;
	@SerializedName("allVisible")
	private boolean allVisible;

	//-- Parcelable instantiation

	public static final Creator<AgwAdResponse> CREATOR = new Creator<AgwAdResponse>() {
		@Override
		public AgwAdResponse createFromParcel(Parcel in) {
			return new AgwAdResponse(in);
		}

		@Override
		public AgwAdResponse[] newArray(int size) {
			return new AgwAdResponse[size];
		}
	};

	//-- Parcel methods

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.size);
		dest.writeString(this.adUnit);
		// writeParcelable records the class name before the object, which is why reading it back
		// needs a class loader. A null config round-trips as null.
		dest.writeParcelable(this.agwAdConfig, flags);
		dest.writeByte((byte) (this.allVisible ? 1 : 0));
	}

	private AgwAdResponse(Parcel in) {
		super(in);
		this.size = in.readString();
		this.adUnit = in.readString();
		this.agwAdConfig = in.readParcelable(AgwAdConfig.class.getClassLoader());
		// Must be read after the config because it was written after it.
		this.allVisible = in.readByte() != 0;
	}

	//-- Model getters

	public String getAdUnit() {
		return adUnit;
	}

	public AgwAdConfig getAgwAdConfig() {
		return agwAdConfig;
	}

	public String getSize() {
		return size;
	}

	public boolean isAllVisible() {
		return allVisible;
	}

	/**
	 * Splits the size on "x" and turns the first two parts into width and height. For example,
	 * "320x50" gives AdSize(320, 50). A null size or one without "x" returns null. A part that is
	 * not a number, such as the empty first part of "x50", makes parseInt throw
	 * NumberFormatException. Any parts after the second are ignored.
	 */
	@SuppressLint("VisibleForTests")
	public AdSize getAdSize() {
		if (getSize() != null && getSize().contains("x")) {
			String[] sizeSeparate = getSize().split("x");
			return new AdSize(Integer.parseInt(sizeSeparate[0]), Integer.parseInt(sizeSeparate[1]));
		}
		return null;
	}
}
