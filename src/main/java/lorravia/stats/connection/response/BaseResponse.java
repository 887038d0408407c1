/*
 * Maps the stats server's error reply. Gson fills error and its statusCode, error and message
 * fields by their Java names from a JSON object with an error member, and StatsConnection reads
 * only the message. The Parcelable methods let both objects travel in a Parcel, and each
 * writeToParcel and Parcel-constructor pair must keep the same field order.
 */
package lorravia.stats.connection.response;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseResponse implements Parcelable {

	private ErrorResponse error;

	public ErrorResponse getError() {
		return error;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(this.error, flags);
	}

	private BaseResponse(Parcel in) {
		// Reads back the nested object that writeToParcel wrote, using ErrorResponse's class
		// loader so its CREATOR can be found.
		this.error = in.readParcelable(ErrorResponse.class.getClassLoader());
	}

	public static final Creator<BaseResponse> CREATOR = new Creator<BaseResponse>() {
		@Override
		public BaseResponse createFromParcel(Parcel source) {
			return new BaseResponse(source);
		}

		@Override
		public BaseResponse[] newArray(int size) {
			return new BaseResponse[size];
		}
	};


	public static class ErrorResponse implements Parcelable {

		private int statusCode;
		private String error;
		private String message;

		public String getError() {
			return error;
		}

		public String getMessage() {
			return message;
		}

		public int getStatusCode() {
			return statusCode;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(this.statusCode);
			dest.writeString(this.error);
			dest.writeString(this.message);
		}

		/**
		 * Reads in the exact order writeToParcel writes: the int statusCode, then error, then
		 * message. Reordering either side mixes up the fields.
		 */
		private ErrorResponse(Parcel in) {
			this.statusCode = in.readInt();
			this.error = in.readString();
			this.message = in.readString();
		}

		public static final Creator<ErrorResponse> CREATOR = new Creator<ErrorResponse>() {
			@Override
			public ErrorResponse createFromParcel(Parcel source) {
				return new ErrorResponse(source);
			}

			@Override
			public ErrorResponse[] newArray(int size) {
				return new ErrorResponse[size];
			}
		};
	}

}
