/*
 * Carries seven nullable strings and lets Android copy them through a Parcel. CREATOR calls the
 * private Parcel constructor, which reads the strings back in the order writeToParcel wrote them.
 * The no-argument constructor leaves every field null, and the setters replace single values
 * afterwards.
 */
package com.ixrerel.blu.android.retrofit.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Props implements Parcelable {

	private String Url;
	private String IxName;
	private String Title;
	private String Type;
	private String Source;
	private String Variation;
	private String Channel;

	/**
	 * Android calls this factory to rebuild a Props from a Parcel or to size an array for a batch
	 * of them.
	 */
	public static final Creator<Props> CREATOR = new Creator<Props>() {
		@Override
		public Props createFromParcel(Parcel in) {
			return new Props(in);
		}

		@Override
		public Props[] newArray(int size) {
			return new Props[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// A Parcel holds no field names, so this write order is the format: the private Parcel
		// constructor must read the same seven strings in the same order. A new field has to be
		// added at the same position in both methods.
		dest.writeString(Url);
		dest.writeString(IxName);
		dest.writeString(Title);
		dest.writeString(Type);
		dest.writeString(Source);
		dest.writeString(Variation);
		dest.writeString(Channel);
	}

	public Props() {
		super();
	}

	/**
	 * Arguments are positional and all of type String, so swapping two of them compiles but stores
	 * values in the wrong fields.
	 */
	public Props(
			 String url,
			 String ixName,
			 String title,
			 String type,
			 String source,
			 String variation,
			 String channelName) {
		Url = url;
		IxName = ixName;
		Title = title;
		Type = type;
		Source = source;
		Variation = variation;
		// The parameter is named channelName but fills Channel, which getChannel and setChannel
		// read and write.
		Channel = channelName;
	}

	private Props(Parcel in) {

		// Each readString consumes the next value in the stream, so the order here must match
		// writeToParcel exactly or every later field shifts by one.
		Url = in.readString();
		IxName = in.readString();
		Title = in.readString();
		Type = in.readString();
		Source = in.readString();
		Variation = in.readString();
		Channel = in.readString();
	}

	@Override
	public int describeContents() {
		// Zero means the parcel holds no file descriptors.
		return 0;
	}

	public String getChannel() {
		return Channel;
	}

	public String getIxName() {
		return IxName;
	}

	public String getSource() {
		return Source;
	}

	public String getTitle() {
		return Title;
	}

	public String getType() {
		return Type;
	}

	public String getUrl() {
		return Url;
	}

	public String getVariation() {
		return Variation;
	}

	public void setChannel(String channel) {
		Channel = channel;
	}

	public void setIxName(String ixName) {
		IxName = ixName;
	}

	public void setSource(String source) {
		Source = source;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public void setType(String type) {
		Type = type;
	}

	public void setUrl(String url) {
		Url = url;
	}

	public void setVariation(String variation) {
		Variation = variation;
	}

}
