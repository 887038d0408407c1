/*
 * Wraps a list of channel titles for a content item; AgwContent uses only the first entry. It is
 * built either from one title, placed in a new one-element list, or from a given list.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AgwChannel implements Parcelable {

	private List<String> channelList;

	public AgwChannel(String channelTitle) {
		this.channelList = new ArrayList<>();
		channelList.add(channelTitle);
	}

	public AgwChannel(List<String> channelList) {
		// The caller's list is stored by reference, so later changes to it show through
		// getChannelList.
		this.channelList = channelList;
	}

	public List<String> getChannelList() {
		return channelList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	private AgwChannel(Parcel in) {}

	public static final Creator<AgwChannel> CREATOR = new Creator<AgwChannel>() {
		@Override
		public AgwChannel createFromParcel(Parcel in) {
			return new AgwChannel(in);
		}

		@Override
		public AgwChannel[] newArray(int size) {
			return new AgwChannel[size];
		}
	};
}
