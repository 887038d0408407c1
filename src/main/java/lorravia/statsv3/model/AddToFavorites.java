/*
 * Reports that a widget was added to favorites. The builder gathers the title and widget fields.
 * The private constructor copies the shared base from LorraViaStats and, through Base's
 * constructor, becomes the new shared base. sendAddToFavorites validates the event, serializes it
 * with Gson, removes the inherited "pk" key and posts the rest to "add-to-favorites". Of the
 * fields this class adds, only contentTitle and widgetId lack @Required.
 */
package lorravia.statsv3.model;

import lorravia.statsv3.LorraViaStats;
import lorravia.statsv3.connection.StatsConnection;
import lorravia.statsv3.utils.ModelValidator;
import lorravia.statsv3.utils.Required;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.google.gson.annotations.SerializedName;

public class AddToFavorites extends Base {

    private static final String URL_ADD_TO_FAVORITES = "add-to-favorites";


    /**
     * Optional field; Gson leaves it out of the JSON when it is null.
     */
    @SerializedName("ti")
    private String contentTitle;

    @SerializedName("widget_id")
    private String widgetId;

    @SerializedName("widget_sub_type")
    @Required
    private String widgetSubType;

    @SerializedName("widget_title")
    @Required
    private String widgetTitle;

    @SerializedName("widget_type")
    @Required
    private String widgetType;

    @SerializedName("widget_url")
    @Required
    private String widgetUrl;



    /**
     * Each setter returns the same builder so calls can be chained. Any field that is never set
     * stays null in the built event.
     */
    public static class Builder {

        String contentTitle;
        String widgetId;
        String widgetSubType;
        String widgetTitle;
        String widgetType;
        String widgetUrl;


        public Builder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public Builder setWidgetId(String widgetId) {
            this.widgetId = widgetId;
            return this;
        }

        public Builder setWidgetSubType(String widgetSubType) {
            this.widgetSubType = widgetSubType;
            return this;
        }

        public Builder setWidgetTitle(String widgetTitle) {
            this.widgetTitle = widgetTitle;
            return this;
        }

        public Builder setWidgetType(String widgetType) {
            this.widgetType = widgetType;
            return this;
        }

        public Builder setWidgetUrl(String widgetUrl) {
            this.widgetUrl = widgetUrl;
            return this;
        }

        public AddToFavorites build() {
            return new AddToFavorites(this);
        }
    }


    /**
     * Private, so instances come only from Builder.build(). The base fields are copied from the
     * shared base at the moment of building.
     */
    private AddToFavorites(Builder builder) {
        super(LorraViaStats.getInstance().getBase().uponBase());
        if (builder != null) {
            this.contentTitle = builder.contentTitle;
            this.widgetId = builder.widgetId;
            this.widgetSubType = builder.widgetSubType;
            this.widgetTitle = builder.widgetTitle;
            this.widgetType = builder.widgetType;
            this.widgetUrl = builder.widgetUrl;
        }
    }


    public void sendAddToFavorites() {


        if (new ModelValidator(this).validate()) {
            String response = new Gson().toJson(this);
            JsonParser parser = new JsonParser();
            // Parsing the field-based JSON into a tree lets one key be dropped for this event
            // only, without changing Base.
            JsonElement jsonElement = parser.parse(response);
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            // the vod type is not sent with this event
            jsonObject.remove("pk");
            // jsonObject is the same object as jsonElement, so the removal above is already in
            // this string.
            response = jsonElement.toString();
            new StatsConnection().execute(URL_ADD_TO_FAVORITES, response, this.getClass().getSimpleName());
        }
    }
}
