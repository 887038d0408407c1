/*
 * Holds six strings from a server reply, such as ip and region_code, and can be passed through a
 * Parcel after the BaseResponse fields. Each string is returned by its own short-named accessor,
 * and no setters exist.
 */
package com.ixrerel.blu.android.retrofit.model;

import android.os.Parcel;

import com.ixrerel.blu.android.retrofit.response.BaseResponse;

public class ServerInfo extends BaseResponse {
	private String ip;
	private String region_code;
	private String recommendation_id;
	private String stats_id;
	private String segment_code;
	private String date;

	public static final Creator<ServerInfo> CREATOR = new Creator<ServerInfo>() {
		@Override
		public ServerInfo createFromParcel(Parcel in) {
			return new ServerInfo(in);
		}

		@Override
		public ServerInfo[] newArray(int size) {
			return new ServerInfo[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parent data goes first; the six strings then follow in the order the private constructor
		// reads them.
		super.writeToParcel(dest, flags);

		dest.writeString(ip);
		dest.writeString(region_code);
		dest.writeString(recommendation_id);
		dest.writeString(stats_id);
		dest.writeString(segment_code);
		dest.writeString(date);
	}

	private ServerInfo(Parcel in) {
		super(in);

		ip = in.readString();
		region_code = in.readString();
		recommendation_id = in.readString();
		stats_id = in.readString();
		segment_code = in.readString();
		date = in.readString();
	}

	/**
	 * Returns the date string exactly as it was stored, with no parsing, so it may be null.
	 */
	public String d3bu() {
		return date;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String gope() {
		return recommendation_id;
	}

	/**
	 * Returns the ip field.
	 */
	public String hip() {
		return ip;
	}

	/**
	 * Returns region_code.
	 */
	public String rc2a1() {
		return region_code;
	}

	public String sc() {
		return segment_code;
	}

	public String xva2() {
		return stats_id;
	}
}
