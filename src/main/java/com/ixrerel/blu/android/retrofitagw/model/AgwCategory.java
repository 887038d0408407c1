/*
 * Holds one page of category contents together with a total count and a stats object, on top of
 * the BaseResponse fields. getContents turns the stored AgwContent items into a new list of
 * Content objects, and the Parcel methods carry the count, the raw items and the stats.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;

import com.ixrerel.blu.android.retrofit.model.Content;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class AgwCategory extends BaseResponse {

	//-- Class properties

	@SerializedName("contents")
	private ArrayList<AgwContent> agwContents;
	@SerializedName("totalCount")
	private int totalCount;
	@SerializedName("stats")
	private AgwProps stats;

	//-- Parcelable instantiation

	public static final Creator<AgwCategory> CREATOR = new Creator<AgwCategory>() {
		@Override
		public AgwCategory createFromParcel(Parcel in) {
			return new AgwCategory(in);
		}

		@Override
		public AgwCategory[] newArray(int size) {
			return new AgwCategory[size];
		}
	};

	//-- Parcel methods

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// totalCount is written before the list even though it is declared after it. The private
		// constructor follows this write order, not the declaration order.
		dest.writeInt(this.totalCount);
		dest.writeTypedList(this.agwContents);
		dest.writeParcelable(this.stats, flags);
	}

	private AgwCategory(Parcel in) {
		super(in);
		this.totalCount = in.readInt();
		// Each element is rebuilt through AgwContent.CREATOR. A list that was null when written
		// comes back as null.
		this.agwContents = in.createTypedArrayList(AgwContent.CREATOR);
		this.stats = in.readParcelable(AgwProps.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	//-- Model getters

	public AgwProps getStats() {
		return stats;
	}

	/**
	 * Returns the count the server reported. It can differ from the number of items in
	 * getContents.
	 */
	public int getTotal() {
		return totalCount;
	}

	/**
	 * Builds a new list on every call by taking getContent() from each stored item in order. A
	 * null or empty source list gives an empty list, so callers never receive null. Elements that
	 * getContent returns as null are still added.
	 */
	public ArrayList<Content> getContents() {
		ArrayList<Content> contentsList = new ArrayList<>();

		if (agwContents != null && agwContents.isEmpty()) {
			return new ArrayList<>();
		} else if (agwContents != null) {
			for (AgwContent content : agwContents) {
				contentsList.add(content.getContent());
			}
		}
		return contentsList;
	}
}
