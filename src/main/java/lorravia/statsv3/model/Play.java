/*
 * Builds and sends a "play" event. A PlayBuilder collects the play session, title, widget and
 * optional campaign values, and build() copies them into a new Play on top of base fields taken
 * from the shared LorraViaStats base. sendPlay() validates the object and hands its Gson JSON to a
 * new StatsConnection. The builder does not hold the item id or vod type; their setters go through
 * the shared base instead.
 */
package lorravia.statsv3.model;

import lorravia.statsv3.LorraViaStats;
import lorravia.statsv3.connection.StatsConnection;
import lorravia.statsv3.utils.ModelValidator;
import lorravia.statsv3.utils.Required;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

/**
 * Event for the "play" endpoint. Its base fields are taken from the shared base in LorraViaStats
 * when the event is constructed, so changes to that base after build() do not reach this event.
 */
public class Play extends Base {
    /**
     * Endpoint path, passed as the first argument to StatsConnection.execute.
     */
    private static final String URL_PLAY = "play";

    @Required
    @SerializedName("psi")
    private String playSessionId;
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
    @SerializedName("tvr")
    private String testVariation;
    @SerializedName("ch")
    private String channel;
    @SerializedName("pc")
    private String pushCampaign;

    /**
     * When validation fails nothing is sent, and the caller gets no return value or exception that
     * says so.
     */
    public void sendPlay() {
        ModelValidator validator = new ModelValidator(this);

        if (validator.validate()) {

            // A new StatsConnection is made for every send because an Android AsyncTask instance
            // can be executed only once. The simple class name, "Play", goes along as the third
            // argument.
            new StatsConnection().execute(URL_PLAY, new Gson().toJson(this), getClass().getSimpleName());
        }
    }

    Play(PlayBuilder builder) {
        // Calling uponBase() here fills a base builder from whatever the shared base holds at
        // construction time, and that builder becomes this event's base.
        super(LorraViaStats.getInstance().getBase().uponBase());

        // With a null builder only the base fields are set, and every Play field stays null when
        // validation runs.
        if (builder != null) {
            this.playSessionId = builder.playSessionId;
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

    /**
     * Holds plain copies of the values until build(). The same builder can be built again, and
     * each build() gives a new Play with the same values.
     */
    public static class PlayBuilder {
        String channel;
        String playSessionId;
        String profileId;
        String pushCampaign;
        String testVariation;
        String title;
        String widgetId;
        String widgetSubType;
        String widgetTitle;
        String widgetType;
        String widgetUrl;

        /**
         * The Base built here is not kept by this builder. The item id can reach a Play only
         * through LorraViaStats, which is read when build() runs.
         */
        public PlayBuilder setItemId(String itemId) {
            LorraViaStats.getInstance().getBase().uponBase().setItemId(itemId).build();
            return this;
        }

        /**
         * Like setItemId, this hands the vod type to a builder of the shared base and does not
         * keep it here.
         */
        public PlayBuilder setVodType(String vodType) {
            LorraViaStats.getInstance().getBase().uponBase().setVodType(vodType).build();
            return this;
        }

        /**
         * The shared base is read inside the Play constructor, so any setItemId or setVodType call
         * meant for this event has to come before this.
         */
        public Play build() {
            return new Play(this);
        }

        public PlayBuilder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public PlayBuilder setPlaySessionId(String playSessionId) {
            this.playSessionId = playSessionId;
            return this;
        }

        public PlayBuilder setPushCampaign(String pushCampaign) {
            this.pushCampaign = pushCampaign;
            return this;
        }

        public PlayBuilder setTestVariation(String testVariation) {
            this.testVariation = testVariation;
            return this;
        }

        public PlayBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public PlayBuilder setWidgetId(String widgetId) {
            this.widgetId = widgetId;
            return this;
        }

        public PlayBuilder setWidgetSubType(String widgetSubType) {
            this.widgetSubType = widgetSubType;
            return this;
        }

        public PlayBuilder setWidgetTitle(String widgetTitle) {
            this.widgetTitle = widgetTitle;
            return this;
        }

        public PlayBuilder setWidgetType(String widgetType) {
            this.widgetType = widgetType;
            return this;
        }

        public PlayBuilder setWidgetUrl(String widgetUrl) {
            this.widgetUrl = widgetUrl;
            return this;
        }
    }
}
