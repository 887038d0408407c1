/*
 * Holds ad settings for four kinds of content (short, long, movie and live). Each kind has an int
 * time and preroll or midroll strings, and a separate distinction int applies to all four. Gson
 * fills the fields from JSON keys that have the same camelCase names. The object is passed through
 * a Parcel as five ints and eight strings in a fixed interleaved order.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AgwAdConfig implements Parcelable {

	//-- Class properties

	@SerializedName("distinction")
	private int distinction;
	@SerializedName("shortTime")
	private int shortTime;
	@SerializedName("shortPreroll")
	private String shortPreroll;
	@SerializedName("longTime")
	private int longTime;
	@SerializedName("longMidroll")
	private String longMidroll;
	@SerializedName("longPreroll")
	private String longPreroll;
	@SerializedName("movieTime")
	private int movieTime;
	@SerializedName("movieMidroll")
	private String movieMidroll;
	@SerializedName("moviePreroll")
	private String moviePreroll;
	@SerializedName("liveTime")
	private int liveTime;
	@SerializedName("liveMidroll")
	private String liveMidroll;
	@SerializedName("livePreroll")
	private String livePreroll;
	/**
	 * Declared last and also written and read last, after the live group. This keeps it out of the
	 * short group's position in the stream.
	 */
	@SerializedName("shortMidroll")
	private String shortMidroll;

	//-- Parcelable instantiation

	public static final Creator<AgwAdConfig> CREATOR = new Creator<AgwAdConfig>() {
		@Override
		public AgwAdConfig createFromParcel(Parcel in) {
			return new AgwAdConfig(in);
		}

		@Override
		public AgwAdConfig[] newArray(int size) {
			return new AgwAdConfig[size];
		}
	};

	//-- Parcel methods

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here mixes ints and strings group by group: short, long, movie, live, then
		// shortMidroll. The private constructor must use the same readInt and readString calls in
		// the same sequence. Reading a string where an int was written would shift every later
		// field.
		dest.writeInt(this.distinction);
		dest.writeInt(this.shortTime);
		dest.writeString(this.shortPreroll);
		dest.writeInt(this.longTime);
		dest.writeString(this.longMidroll);
		dest.writeString(this.longPreroll);
		dest.writeInt(this.movieTime);
		dest.writeString(this.movieMidroll);
		dest.writeString(this.moviePreroll);
		dest.writeInt(this.liveTime);
		dest.writeString(this.liveMidroll);
		dest.writeString(this.livePreroll);
		dest.writeString(this.shortMidroll);
	}

	private AgwAdConfig(Parcel in) {
		// Reads back in the same order that writeToParcel used.
		this.distinction = in.readInt();
		this.shortTime = in.readInt();
		this.shortPreroll = in.readString();
		this.longTime = in.readInt();
		this.longMidroll = in.readString();
		this.longPreroll = in.readString();
		this.movieTime = in.readInt();
		this.movieMidroll = in.readString();
		this.moviePreroll = in.readString();
		this.liveTime = in.readInt();
		this.liveMidroll = in.readString();
		this.livePreroll = in.readString();
		this.shortMidroll = in.readString();
	}

	//-- Model getters

	public int getDistinction() {
		// Returns 0 if the value was never set.
		return distinction;
	}

	public String getLiveMidroll() {
		return liveMidroll;
	}

	public String getLivePreroll() {
		return livePreroll;
	}

	/**
	 * Returns the raw int as stored; no unit conversion is applied.
	 */
	public int getLiveTime() {
		return liveTime;
	}

	public String getLongMidroll() {
		return longMidroll;
	}

	public String getLongPreroll() {
		return longPreroll;
	}

	public int getLongTime() {
		return longTime;
	}

	public String getMovieMidroll() {
		return movieMidroll;
	}

	public String getMoviePreroll() {
		return moviePreroll;
	}

	public int getMovieTime() {
		return movieTime;
	}

	public String getShortMidroll() {
		return shortMidroll;
	}

	public String getShortPreroll() {
		return shortPreroll;
	}

	public int getShortTime() {
		return shortTime;
	}
}
