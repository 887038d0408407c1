/*
 * Represents one page widget parsed from JSON, with its type, title, content items, stats, ad
 * banners and metadata, and converts it into the app's page control through convertToControl. The
 * conversion first uses the raw type as the control name, then lets setWidgetTypes replace that
 * name for known widget types or landscape view types. After that it copies the title, the
 * converted contents, the banners and the props. Parcelling writes the base-class fields first,
 * then this class's own fields.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerel.blu.android.retrofit.model.Content;
import com.ixrerel.blu.android.retrofit.model.Page;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class AgwControl extends BaseResponse {

	/**
	 * Raw type values that setWidgetTypes matches exactly and case-sensitively.
	 */
	public static final String COLLECTION_TYPE_WIDGET_PROMO = "WidgetPromo";
	public static final String COLLECTION_TYPE_WIDGET_RECOMMENDATION = "WidgetRecommendations";
	public static final String COLLECTION_TYPE_WIDGET_RENT_LIST = "WidgetRents";
	public static final String COLLECTION_TYPE_WIDGET_FAVORITE = "WidgetFavorites";
	public static final String COLLECTION_TYPE_WIDGET_REMAINING = "WidgetRemainings";
	public static final String COLLECTION_TYPE_WIDGET_LIVE = "WidgetLive";
	public static final String COLLECTION_TYPE_WIDGET_EDITOR_REFERENCE = "WidgetEditorReference";
	public static final String COLLECTION_TYPE_WIDGET_DYNAMIC_CONTENTS = "WidgetDynamicContents";
	public static final String COLLECTION_TYPE_WIDGET_GENRES = "WidgetGenre";
	public static final String COLLECTION_TYPE_WIDGET_ADS = "WidgetAds";
	/**
	 * Metadata view types that make setWidgetTypes name the control EditorCategories.
	 */
	public static final String COLLECTION_VIEW_TYPE_LARGE_LANDSCAPE = "LargeLandscape";
	public static final String COLLECTION_VIEW_TYPE_LANDSCAPE = "Landscape";

	@SerializedName("title")
	private String title;
	@SerializedName("type")
	private String type;
	@SerializedName("contents")
	private List<AgwContent> contents;
	@SerializedName("stats")
	private AgwProps stats;
	@SerializedName("banners")
	private AgwAdResponse banners;
	@SerializedName("metaData")
	private AgwMetaData metaData;

	/**
	 * Each check is independent, so a later match overwrites an earlier one; a type that matches
	 * none keeps the name convertToControl set. For example, type WidgetPromo with a Landscape
	 * view type ends as EditorCategories, not Promo.
	 */
	private void setWidgetTypes(Page.Data.Model.Control control) {
		if(getType()!=null && getType().equals(COLLECTION_TYPE_WIDGET_PROMO)) {
			control.setIxName("Promo");
		}

		if(getType()!=null && getType().equals(COLLECTION_TYPE_WIDGET_REMAINING)) {
			control.setIxName("RemainingCollectionMobile");
		}

		if(getType()!=null && getType().equals(COLLECTION_TYPE_WIDGET_RECOMMENDATION)) {
			control.setIxName("RecommendationCollectionMobile");
		}

		if(getType()!=null && getType().equals(COLLECTION_TYPE_WIDGET_FAVORITE)) {
			control.setIxName("FavoriteCollectionMobile");
		}

		if(getType()!=null && getType().equals(COLLECTION_TYPE_WIDGET_RENT_LIST)) {
			control.setIxName("RentList");
		}
		
		if(getType()!=null && getType().equals(COLLECTION_TYPE_WIDGET_LIVE)) {
			control.setIxName("LiveCollection");
		}

		if(getType()!=null && getType().equals(COLLECTION_TYPE_WIDGET_EDITOR_REFERENCE)) {
			control.setIxName("EditorChoices");
		}
		
		// Dynamic-content widgets get the same name as editor-reference widgets.
		if(getType()!=null && getType().equals(COLLECTION_TYPE_WIDGET_DYNAMIC_CONTENTS)) {
			control.setIxName("EditorChoices");
		}

		if(getType()!=null && getType().equals(COLLECTION_TYPE_WIDGET_GENRES)) {
			control.setIxName("Genres");
		}

		if(getType()!=null && getType().equals(COLLECTION_TYPE_WIDGET_ADS)) {
			// Ad widgets keep their raw type string as the name.
			control.setIxName(COLLECTION_TYPE_WIDGET_ADS);
		}

		// Checked last, so a Landscape or LargeLandscape view type overrides any name derived from
		// the type.
		if(getMetaData() != null && getMetaData().getViewType() != null
				&& (getMetaData().getViewType().equals(COLLECTION_VIEW_TYPE_LANDSCAPE) ||
					getMetaData().getViewType().equals(COLLECTION_VIEW_TYPE_LARGE_LANDSCAPE))) {
			control.setIxName("EditorCategories");
		}
	}

	/**
	 * Builds a new control on each call. setWidgetTypes must run after the raw type is set, so
	 * that unknown types keep it as their name.
	 */
	public Page.Data.Model.Control convertToControl() {

		Page.Data.Model.Control control = new Page.Data.Model.Control();

		// The raw type is the default name, and it is null when the JSON has no type.
		control.setIxName(getType());

		setWidgetTypes(control);

		control.setTitle(getTitle());

		// Both of these titles are shown as "Originals"; any other title, null included, is kept
		// as it is.
		if("Originals".equals(getTitle()) || "Discovery +".equals(getTitle())) {
			control.setTitle("Originals");
		}

		// When the list is null or empty, the control's contents are left unset rather than set to
		// an empty list.
		if(getContents() != null && !getContents().isEmpty()) {

			ArrayList<Content> contents = new ArrayList<>();

			for(AgwContent item : getContents()) {
				contents.add(item.getContent());
			}

			control.setContents(contents);
		}

		if(getBanners() != null) {
			// The banners object is passed through as parsed, with no conversion.
			control.setBanners(getBanners());
		}

		// Props stay unset on the control when stats is missing.
		if(getStats() != null) {
			control.setProps(getStats().getProps());
		}

		return control;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public List<AgwContent> getContents() {
		return contents;
	}

	public AgwProps getStats() {
		return stats;
	}

	public AgwAdResponse getBanners() {
		return banners;
	}

	public AgwMetaData getMetaData() {
		return metaData;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Base class fields go first; the constructor reads title, type, contents, stats,
		// metaData and banners in this same order.
		super.writeToParcel(dest, flags);
		dest.writeString(this.title);
		dest.writeString(this.type);
		dest.writeTypedList(this.contents);
		dest.writeParcelable(this.stats, flags);
		dest.writeParcelable(this.metaData, flags);
		dest.writeParcelable(this.banners, flags);
	}

	private AgwControl(Parcel in) {
		super(in);
		this.title = in.readString();
		this.type = in.readString();
		this.contents = in.createTypedArrayList(AgwContent.CREATOR);
		this.stats = in.readParcelable(AgwProps.class.getClassLoader());
		this.metaData = in.readParcelable(AgwMetaData.class.getClassLoader());
		this.banners = in.readParcelable(AgwAdResponse.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<AgwControl> CREATOR = new Parcelable.Creator<AgwControl>() {
		@Override
		public AgwControl createFromParcel(Parcel source) {
			return new AgwControl(source);
		}

		@Override
		public AgwControl[] newArray(int size) {
			return new AgwControl[size];
		}
	};
}
