/*
 * Holds one agreement code together with two approval flags. The JSON key force_approved is mapped
 * to forceApproved. The whole object can be passed through a Parcel.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Agreement implements Parcelable {
	//-- Class properties

	@SerializedName("code")
	private String code;
	@SerializedName("approved")
	private boolean approved;
	@SerializedName("force_approved")
	private boolean forceApproved;

	//-- Parcelable instantiation

	public static final Creator<Agreement> CREATOR = new Creator<Agreement>() {
		@Override
		public Agreement createFromParcel(Parcel in) {
			return new Agreement(in);
		}

		@Override
		public Agreement[] newArray(int size) {
			return new Agreement[size];
		}
	};

	/**
	 * Leaves code null and both flags false.
	 */
	public Agreement() {
	}

	//-- Parcel methods

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(code);
		// Each boolean takes one byte, 1 or 0, and the constructor turns any non-zero byte back
		// into true. approved must stay before forceApproved on both sides.
		dest.writeByte((byte) (this.approved ? 1 : 0));
		dest.writeByte((byte) (this.forceApproved ? 1 : 0));
	}

	/**
	 * Protected, so a subclass can chain to it and then read its own fields after these three
	 * values.
	 */
	protected Agreement(Parcel in) {
		code = in.readString();
		this.approved = in.readByte() != 0;
		this.forceApproved = in.readByte() != 0;
	}

	//-- Model getters

	public String getCode() {
		return code;
	}

	public boolean isApproved() {
		return approved;
	}

	public boolean isForceApproved() {
		return forceApproved;
	}
}
