/*
 * Builds and sends a "player-item-change" event. The builder gathers a channel, the next item's id
 * and title, and a live flag, and build() lays them over player values copied from the shared
 * player base. Because the class extends PlayerBase, constructing one also makes it the shared
 * player base. sendPlayItemChange() validates the whole object, removes several keys from its JSON
 * and posts the rest.
 */
package lorravia.statsv3.model;

import lorravia.statsv3.LorraViaStats;
import lorravia.statsv3.connection.StatsConnection;
import lorravia.statsv3.utils.ModelValidator;
import lorravia.statsv3.utils.Required;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import com.google.gson.annotations.SerializedName;

public class PlayItemChange extends PlayerBase {
    /**
     * Endpoint path for this event.
     */
    private static final String URL_NEXT_EPISODE = "player-item-change";

    @Required
    @SerializedName("ch")
    private String channel;
    @Required
    @SerializedName("nii")
    private String nextItemId;
    @Required
    @SerializedName("nti")
    private String nextItemTitle;
    /**
     * This is a Boolean rather than a boolean, so it stays null until setLive is called.
     */
    @Required
    @SerializedName("il")
    private Boolean isLive;

    public void sendPlayItemChange() {

        // The validator is built over this object, not the trimmed JSON, so the player fields
        // removed below still take part in validation.
        ModelValidator validator = new ModelValidator(this);

        // Player and platform fields are not part of this event's payload
        String convString = new Gson().toJson(this);
        JsonObject convObj = new Gson().fromJson(convString, JsonObject.class);
        // The keys "psi" and "ti" are not removed, so the payload still carries the player session
        // id and content title next to "ch", "nii", "nti" and "il".
        convObj.remove("pn");
        convObj.remove("pss");
        convObj.remove("pv");
        convObj.remove("pk");
        convObj.remove("trig");

        if (validator.validate()) {

            new StatsConnection().execute(URL_NEXT_EPISODE, convObj.toString(), getClass()
                    .getSimpleName());
        }
    }

    PlayItemChange(PlayItemChangeBuilder builder) {
        // The player name, version, start date and content title come from the last PlayerBase
        // constructed, which may be an earlier event of any player type.
        super(LorraViaStats.getInstance().getPlayerBase().uponPlayerBase());

        if (builder != null) {
            this.channel = builder.channel;
            this.nextItemId = builder.nextItemId;
            this.nextItemTitle = builder.nextItemTitle;
            this.isLive = builder.isLive;
        }
    }

    public static class PlayItemChangeBuilder {
        String channel;
        Boolean isLive;
        String nextItemId;
        String nextItemTitle;

        /**
         * This does not store the id; it goes through the shared base, so call it before build().
         */
        public PlayItemChangeBuilder setItemId(String itemId) {
            LorraViaStats.getInstance().getBase().uponBase().setItemId(itemId).build();
            return this;
        }

        public PlayItemChange build() {
            return new PlayItemChange(this);
        }

        public PlayItemChangeBuilder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public PlayItemChangeBuilder setLive(Boolean live) {
            isLive = live;
            return this;
        }

        public PlayItemChangeBuilder setNextItemId(String nextItemId) {
            this.nextItemId = nextItemId;
            return this;
        }

        public PlayItemChangeBuilder setNextItemTitle(String nextItemTitle) {
            this.nextItemTitle = nextItemTitle;
            return this;
        }
    }
}
