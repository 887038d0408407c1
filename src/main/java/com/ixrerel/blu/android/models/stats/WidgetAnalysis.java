/*
 * Bundles nine strings describing an item, its play session and the widget it appears in, for JSON
 * mapping through Gson and for passing between Android components as a Parcelable. The no-argument
 * constructor plus the setters fill an instance in code. writeToParcel and the private Parcel
 * constructor move all nine strings in declaration order, so the two must change together.
 */
package com.ixrerel.blu.android.models.stats;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class WidgetAnalysis implements Parcelable {

    /**
     * Android uses this to rebuild instances from a parcel and to allocate typed arrays of them.
     */
    public static final Parcelable.Creator<WidgetAnalysis> CREATOR = new Parcelable.Creator<WidgetAnalysis>() {

        @Override
        public WidgetAnalysis createFromParcel(Parcel in) {
            return new WidgetAnalysis(in);
        }

        @Override
        public WidgetAnalysis[] newArray(int size) {
            return new WidgetAnalysis[size];
        }
    };
    private String itemId;
    private String playSessionId;
    private String title;
    /**
     * The widget fields map to snake_case JSON keys, so renaming a Java field does not change the
     * JSON it reads or writes.
     */
    @SerializedName("widget_id")
    private String widgetId;
    @SerializedName("widget_type")
    private String widgetType;
    @SerializedName("widget_sub_type")
    private String widgetSubType;
    @SerializedName("widget_title")
    private String widgetTitle;
    @SerializedName("widget_url")
    private String widgetUrl;
    /**
     * Serialized under the short key tvr, so JSON must use that name for testVariation to be
     * filled.
     */
    @SerializedName("tvr")
    private String testVariation;

    /**
     * Leaves all nine fields null until the setters fill them; Gson can also use this constructor
     * when deserializing.
     */
    public WidgetAnalysis() {
    }

    /**
     * Nine readString calls in declaration order, mirroring writeToParcel; a null string written
     * there reads back as null.
     */
    private WidgetAnalysis(Parcel in) {
        itemId = in.readString();
        playSessionId = in.readString();
        title = in.readString();
        widgetId = in.readString();
        widgetType = in.readString();
        widgetSubType = in.readString();
        widgetTitle = in.readString();
        widgetUrl = in.readString();
        testVariation = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used to write data on parcel.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order here is the contract with the Parcel constructor, so a new field must be added
        // at the same position in both.
        out.writeString(itemId);
        out.writeString(playSessionId);
        out.writeString(title);
        out.writeString(widgetId);
        out.writeString(widgetType);
        out.writeString(widgetSubType);
        out.writeString(widgetTitle);
        out.writeString(widgetUrl);
        out.writeString(testVariation);
    }

    public String getItemId() {
        return itemId;
    }

    public String getPlaySessionId() {
        return playSessionId;
    }

    public String getTestVariation() {
        return testVariation;
    }

    public String getTitle() {
        return title;
    }

    public String getWidgetId() {
        return widgetId;
    }

    public String getWidgetSubType() {
        return widgetSubType;
    }

    public String getWidgetTitle() {
        return widgetTitle;
    }

    public String getWidgetType() {
        return widgetType;
    }

    public String getWidgetUrl() {
        return widgetUrl;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setPlaySessionId(String playSessionId) {
        this.playSessionId = playSessionId;
    }

    public void setTestVariation(String testVariation) {
        this.testVariation = testVariation;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWidgetId(String widgetId) {
        this.widgetId = widgetId;
    }

    public void setWidgetSubType(String widgetSubType) {
        this.widgetSubType = widgetSubType;
    }

    public void setWidgetTitle(String widgetTitle) {
        this.widgetTitle = widgetTitle;
    }

    public void setWidgetType(String widgetType) {
        this.widgetType = widgetType;
    }

    public void setWidgetUrl(String widgetUrl) {
        this.widgetUrl = widgetUrl;
    }
}
