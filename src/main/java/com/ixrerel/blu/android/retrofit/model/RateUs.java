/*
 * Holds a boolean display flag and four strings, on top of the status fields it inherits from
 * BaseResponse, and can be passed through a Parcel. The parent's fields go into the Parcel first
 * and this class's fields follow in a fixed order. Only getters are provided.
 */
package com.ixrerel.blu.android.retrofit.model;

import android.os.Parcel;

import com.ixrerel.blu.android.retrofit.response.BaseResponse;

public class RateUs extends BaseResponse {
	private boolean display;
	private String type;
	private String last;
	private String title;
	private String description;

	public static final Creator<RateUs> CREATOR = new Creator<RateUs>() {
		@Override
		public RateUs createFromParcel(Parcel in) {
			return new RateUs(in);
		}

		@Override
		public RateUs[] newArray(int size) {
			return new RateUs[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parent writes its six values first, and the private constructor reads them back
		// first through super(in). This keeps both sides at the same position in the stream.
		super.writeToParcel(dest, flags);
		// A Parcel here stores the boolean as one byte, 1 or 0. The constructor maps any non-zero
		// byte back to true.
		dest.writeByte((byte) (this.display ? 1 : 0));
		dest.writeString(this.type);
		dest.writeString(this.last);
		dest.writeString(this.title);
		dest.writeString(this.description);
	}

	/**
	 * This is the only constructor, so shown code obtains instances only through CREATOR.
	 */
	private RateUs(Parcel in) {
		super(in);
		this.display = in.readByte() != 0;
		this.type = in.readString();
		this.last = in.readString();
		this.title = in.readString();
		this.description = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getDescription() {
		return description;
	}

	public String getLast() {
		return last;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public boolean isDisplay() {
		return display;
	}
}
