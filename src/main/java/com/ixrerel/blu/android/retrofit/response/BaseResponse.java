/*
 * Holds the common reply fields (status, code, message, name, action and operator) that several
 * model classes extend. It also defines how those six values are laid out in a Parcel. Subclasses
 * call super.writeToParcel first and super(in) first, so this layout always comes at the start of
 * a subclass's parcel data.
 */
package com.ixrerel.blu.android.retrofit.response;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseResponse implements Parcelable {
	private String status;
	private String name;

	/**
	 * Two fixed code values exposed for callers to compare with getCode.
	 */
	public static final int USER_WITHOUT_NETWORK = 669;
	public static final int REGION_NOT_AVAILABLE = 670;
	private String action;
	private String operator;

	public static final Creator<BaseResponse> CREATOR = new Creator<BaseResponse>() {
		@Override
		public BaseResponse createFromParcel(Parcel in) {
			return new BaseResponse(in);
		}

		@Override
		public BaseResponse[] newArray(int size) {
			return new BaseResponse[size];
		}
	};

	/**
	 * Leaves every field unset: the strings are null and code is 0.
	 */
	public BaseResponse() {

	}

	/**
	 * None of the public constructors sets action or operator. In shown code, only the Parcel
	 * constructor fills those two fields.
	 */
	public BaseResponse(int code) {
		this.code = code;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Stored in the order status, code, message, name, action, operator. This differs from the
		// order the fields are declared in, and protected BaseResponse(Parcel) must follow it.
		dest.writeString(status);
		dest.writeInt(code);
		dest.writeString(message);
		dest.writeString(name);
		dest.writeString(action);
		dest.writeString(operator);
	}

	/**
	 * Declared after the methods that use it. Java allows this because field declarations in a
	 * class can come in any order.
	 */
	private int code;
	private String message;

	public BaseResponse(String message) {
		this.message = message;
	}

	public BaseResponse(int code, String message) {
		this.message = message;
		this.code = code;
	}

	public BaseResponse(String status, int code, String message) {
		this.status = status;
		this.message = message;
		this.code = code;
	}

	public BaseResponse(String status, int code, String message, String name) {
		this.status = status;

		this.message = message;
		this.code = code;
		this.name = name;
	}

	/**
	 * Protected so that subclasses can chain to it from their own Parcel constructors before they
	 * read their own fields.
	 */
	protected BaseResponse(Parcel in) {
		status = in.readString();
		code = in.readInt();
		message = in.readString();
		name = in.readString();
		action = in.readString();
		operator = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getAction() {
		return action;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getName() {
		return name;
	}

	public String getOperator() {
		return operator;
	}

	public String getStatus() {
		return status;
	}
}
