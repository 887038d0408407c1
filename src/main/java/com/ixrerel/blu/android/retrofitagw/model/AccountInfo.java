/*
 * Carries a description plus lists of labels and actions parsed from JSON, and can pass them
 * through a Parcel. Gson maps JSON keys to fields through the @SerializedName annotations. Each
 * list element is a nested type with name, text and type strings and its own CREATOR. The outer
 * parcel methods write the description and then the two lists, and the private constructor reads
 * them back through the element CREATORs.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class AccountInfo implements Parcelable {

	//-- Class properties

	@SerializedName("description")
	private String description;
	/**
	 * A JSON array under "labels" becomes this list. If the key is missing, the field stays null.
	 */
	@SerializedName("labels")
	private ArrayList<ModelLabels> labels;
	@SerializedName("actions")
	private ArrayList<ModelActions> actions;

	// -- Parcelable instantiation
	public static final Creator<AccountInfo> CREATOR = new Creator<AccountInfo>() {
		@Override
		public AccountInfo createFromParcel(Parcel in) {
			return new AccountInfo(in);
		}

		@Override
		public AccountInfo[] newArray(int size) {
			return new AccountInfo[size];
		}
	};

	//-- Parcel methods

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeTypedList records the list length and then each element's own parcel data. A null
		// list is written as a marker that createTypedArrayList turns back into null, not into an
		// empty list.
		dest.writeString(this.description);
		dest.writeTypedList(labels);
		dest.writeTypedList(actions);
	}

	private AccountInfo(Parcel in) {
		this.description = in.readString();
		// Each element is rebuilt by ModelLabels.CREATOR, so that class's read order must match
		// its writeToParcel.
		this.labels = in.createTypedArrayList(ModelLabels.CREATOR);
		this.actions = in.createTypedArrayList(ModelActions.CREATOR);
	}

	//-- Model getters

	public String getDescription() {
		return description;
	}

	/**
	 * Returns the stored list itself, so changes a caller makes to it are seen through this
	 * object.
	 */
	public ArrayList<ModelActions> getActions() {
		return actions;
	}

	public ArrayList<ModelLabels> getLabels() {
		return labels;
	}

	/**
	 * One label entry. Its three strings are written and read in the order name, text, type.
	 */
	public static class ModelLabels implements Parcelable {

		//-- Class properties

		@SerializedName("name")
		private String name;
		@SerializedName("text")
		private String text;
		@SerializedName("type")
		private String type;

		//-- Parcelable instantiation

		public static final Creator<ModelLabels> CREATOR = new Creator<ModelLabels>() {
			@Override
			public ModelLabels createFromParcel(Parcel in) {
				return new ModelLabels(in);
			}

			@Override
			public ModelLabels[] newArray(int size) {
				return new ModelLabels[size];
			}
		};

		//-- Parcel methods

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.name);
			dest.writeString(this.text);
			dest.writeString(this.type);
		}

		/**
		 * Private, so outside this class, shown code builds elements only through CREATOR when
		 * reading a parcel.
		 */
		private ModelLabels(Parcel in) {
			this.name = in.readString();
			this.text = in.readString();
			this.type = in.readString();
		}

		//-- Model getters

		public String getName() {
			return name;
		}

		public String getText() {
			return text;
		}

		public String getType() {
			return type;
		}
	}

	/**
	 * Has the same three-string layout as ModelLabels but is a separate type. The two are not
	 * interchangeable in the typed lists.
	 */
	public static class ModelActions implements Parcelable {

		//-- Class properties

		@SerializedName("name")
		private String name;
		@SerializedName("text")
		private String text;
		@SerializedName("type")
		private String type;

		//-- Parcelable instantiation

		public static final Creator<ModelActions> CREATOR = new Creator<ModelActions>() {
			@Override
			public ModelActions createFromParcel(Parcel in) {
				return new ModelActions(in);
			}

			@Override
			public ModelActions[] newArray(int size) {
				return new ModelActions[size];
			}
		};

		//-- Parcel methods

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.name);
			dest.writeString(this.text);
			dest.writeString(this.type);
		}

		/**
		 * Reads name, text and type in the same order writeToParcel wrote them.
		 */
		private ModelActions(Parcel in) {
			this.name = in.readString();
			this.text = in.readString();
			this.type = in.readString();
		}

		//-- Model getters

		public String getName() {
			return name;
		}

		public String getText() {
			return text;
		}

		public String getType() {
			return type;
		}
	}
}
