/*
 * Holds the landing items and subscription specifications parsed from JSON, and turns each entry
 * into a page control named LandingPageItem or SubscriptionSpecification. getLandingControls and
 * getSubSpecs each build their list independently. Both lists are parcelled after the base fields,
 * in the order the constructor reads them.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerel.blu.android.retrofit.model.Page;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class AgwLandingResponse extends BaseResponse {

	@SerializedName("landingItems")
	private ArrayList<AgwLandingItem> landingItems;
	@SerializedName("subscriptionSpecifications")
	private ArrayList<AgwSubscriptionSpecification> subscriptionSpecifications;

	public ArrayList<AgwLandingItem> getLandingItems() {
		return landingItems;
	}

	public ArrayList<AgwSubscriptionSpecification> getSubscriptionSpecifications() {
		return subscriptionSpecifications;
	}

	/**
	 * Returns a new list on each call, empty when there are no landing items. Otherwise it holds
	 * one control per item in the same order, with the item's title, description, image and
	 * orientation copied and nothing else set.
	 */
	public ArrayList<Page.Data.Model.Control> getLandingControls() {

		ArrayList<Page.Data.Model.Control> newList = new ArrayList<>();

		if(getLandingItems() != null && !getLandingItems().isEmpty()) {
			for(AgwLandingItem item : getLandingItems()) {
				Page.Data.Model.Control control = new Page.Data.Model.Control();
				control.setIxName("LandingPageItem");
				control.setTitle(item.getTitle());
				control.setDescription(item.getDescription());
				control.setImage(item.getImage());
				control.setImageOrientation(item.getImageOrientation());
				newList.add(control);
			}
		}

		return newList;
	}

	/**
	 * Works like getLandingControls but for subscription specifications: one control per entry in
	 * order, and an empty list when there are none.
	 */
	public ArrayList<Page.Data.Model.Control> getSubSpecs() {

		ArrayList<Page.Data.Model.Control> newList = new ArrayList<>();

		if(getSubscriptionSpecifications() != null && !getSubscriptionSpecifications().isEmpty()) {
			for(AgwSubscriptionSpecification agwSubscriptionSpecification : getSubscriptionSpecifications()) {
				Page.Data.Model.Control subSepControl = new Page.Data.Model.Control();
				// Specification controls carry the description, trial text and payment fields, but
				// no title or image.
				subSepControl.setIxName("SubscriptionSpecification");
				subSepControl.setDescription(agwSubscriptionSpecification.getDescription());
				subSepControl.setTrialDescription(agwSubscriptionSpecification.getTrialDescription());
				subSepControl.setPaymentPeriod(agwSubscriptionSpecification.getPaymentPeriod());
				subSepControl.setPaymentType(agwSubscriptionSpecification.getPaymentType());
				newList.add(subSepControl);
			}
		}

		return newList;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Landing items are written before subscription specifications, and the constructor must
		// read them back in that order.
		dest.writeTypedList(this.landingItems);
		dest.writeTypedList(this.subscriptionSpecifications);
	}

	private AgwLandingResponse(Parcel in) {
		super(in);
		this.landingItems = in.createTypedArrayList(AgwLandingItem.CREATOR);
		this.subscriptionSpecifications = in.createTypedArrayList(AgwSubscriptionSpecification.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<AgwLandingResponse> CREATOR = new Parcelable.Creator<AgwLandingResponse>() {
		@Override
		public AgwLandingResponse createFromParcel(Parcel source) {
			return new AgwLandingResponse(source);
		}

		@Override
		public AgwLandingResponse[] newArray(int size) {
			return new AgwLandingResponse[size];
		}
	};
}
