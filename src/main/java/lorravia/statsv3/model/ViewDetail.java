/*
 * Builds and sends a view-detail stats event. Callers fill a ViewDetailBuilder, whose build()
 * copies its fields into a new ViewDetail whose parent is built from the shared Base held by the
 * LorraViaStats singleton. sendViewDetail() then checks the @Required fields through
 * ModelValidator. Only if all of them are set does it serialize the object with Gson and hand it
 * to StatsConnection under the view-detail path. The item ID and VOD type setters act on that
 * shared Base rather than on the builder.
 */
package lorravia.statsv3.model;

import lorravia.statsv3.LorraViaStats;
import lorravia.statsv3.connection.StatsConnection;
import lorravia.statsv3.utils.ModelValidator;
import lorravia.statsv3.utils.Required;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class ViewDetail extends Base {
    private static final String URL_VIEW_DETAIL = "view-detail";

    @Required
    @SerializedName("title")
    private String title;

    @Required
    @SerializedName("widget_id")
    private String widgetId;

    @Required
    @SerializedName("widget_sub_type")
    private String widgetSubType;

    @Required
    @SerializedName("widget_title")
    private String widgetTitle;

    @Required
    @SerializedName("widget_type")
    private String widgetType;

    @Required
    @SerializedName("widget_url")
    private String widgetUrl;

    /**
     * The three fields below are optional: ModelValidator ignores them, and Gson leaves them out
     * of the JSON while they are null.
     */
    @SerializedName("tvr")
    private String testVariation;

    @SerializedName("ch")
    private String channel;

    @SerializedName("pc")
    private String pushCampaign;

    /**
     * A null builder leaves every field of this class null, so sendViewDetail() fails validation
     * and sends nothing.
     */
    ViewDetail(ViewDetailBuilder builder) {
        super(LorraViaStats.getInstance().getBase().uponBase());
        if (null != builder) {
            this.title = builder.title;
            this.widgetId = builder.widgetId;
            this.widgetSubType = builder.widgetSubType;
            this.widgetTitle = builder.widgetTitle;
            this.widgetType = builder.widgetType;
            this.widgetUrl = builder.widgetUrl;
            this.testVariation = builder.testVariation;
            this.channel = builder.channel;
            this.pushCampaign = builder.pushCampaign;
        }
    }

    public void sendViewDetail() {
        // If any @Required field is null the validator logs it and this returns without sending,
        // so a builder with no widget URL, for example, produces no request.
        if (!new ModelValidator(this).validate()) {
            return;
        }

        // Gson writes the fields under their @SerializedName keys, such as widget_id, together
        // with the fields inherited from Base, and the simple class name, ViewDetail, goes along
        // as the third argument.
        new StatsConnection().execute(URL_VIEW_DETAIL, new Gson().toJson(this), getClass().getSimpleName());
    }

    public static class ViewDetailBuilder {
        String channel;
        String pushCampaign;
        String testVariation;
        String title;
        String widgetId;
        String widgetSubType;
        String widgetTitle;
        String widgetType;
        String widgetUrl;

        /**
         * Stores nothing in the builder: it calls build() on the Base chain only for its effect
         * and discards the result, so the value never passes through this builder's fields.
         */
        public ViewDetailBuilder setItemId(String itemId) {
            // Add item ID parameter to Base.
            LorraViaStats.getInstance().getBase().uponBase().setItemId(itemId).build();
            return this;
        }

        public ViewDetailBuilder setVodType(String vodType) {
            // Add VOD Type parameter to Base.
            LorraViaStats.getInstance().getBase().uponBase().setVodType(vodType).build();
            return this;
        }

        public ViewDetail build() {
            return new ViewDetail(this);
        }

        public ViewDetailBuilder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public ViewDetailBuilder setPushCampaign(String pushCampaign) {
            this.pushCampaign = pushCampaign;
            return this;
        }

        public ViewDetailBuilder setTestVariation(String testVariation) {
            this.testVariation = testVariation;
            return this;
        }

        public ViewDetailBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ViewDetailBuilder setWidgetId(String widgetId) {
            this.widgetId = widgetId;
            return this;
        }

        public ViewDetailBuilder setWidgetSubType(String widgetSubType) {
            this.widgetSubType = widgetSubType;
            return this;
        }

        public ViewDetailBuilder setWidgetTitle(String widgetTitle) {
            this.widgetTitle = widgetTitle;
            return this;
        }

        public ViewDetailBuilder setWidgetType(String widgetType) {
            this.widgetType = widgetType;
            return this;
        }

        public ViewDetailBuilder setWidgetUrl(String widgetUrl) {
            this.widgetUrl = widgetUrl;
            return this;
        }
    }
}
