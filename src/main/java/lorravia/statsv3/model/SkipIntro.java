/*
 * Builds and sends a "skip-intro" event whose only field of its own is a channel, set over player
 * values from the shared player base. Constructing it makes it the shared player base.
 * sendSkipGeneric() validates the object, removes several keys from its JSON and posts the rest.
 */
package lorravia.statsv3.model;

import lorravia.statsv3.LorraViaStats;
import lorravia.statsv3.connection.StatsConnection;
import lorravia.statsv3.utils.ModelValidator;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import com.google.gson.annotations.SerializedName;

public class SkipIntro extends PlayerBase {
    private static final String URL_SKIP_INTRO = "skip-intro";

    @SerializedName("ch")
    private String channel;

    public void sendSkipGeneric() {

        ModelValidator validator = new ModelValidator(this);

        // Player and platform fields are not part of this event's payload
        String convString = new Gson().toJson(this);
        JsonObject convObj = new Gson().fromJson(convString, JsonObject.class);
        // "psi" and "ti" are not removed, so the payload keeps the player session id and content
        // title.
        convObj.remove("pn");
        convObj.remove("pss");
        convObj.remove("pv");
        convObj.remove("trig");
        convObj.remove("pk");

        if (validator.validate()) {

            new StatsConnection().execute(URL_SKIP_INTRO, convObj.toString(), getClass()
                    .getSimpleName());
        }
    }

    SkipIntro(SkipIntroBuilder builder) {
        // The player values are those of the last PlayerBase constructed.
        super(LorraViaStats.getInstance().getPlayerBase().uponPlayerBase());

        if (builder != null) {
            this.channel = builder.channel;
        }
    }

    public static class SkipIntroBuilder {
        String channel;

        public SkipIntroBuilder setItemId(String itemId) {
            LorraViaStats.getInstance().getBase().uponBase().setItemId(itemId).build();
            return this;
        }

        public SkipIntro build() {
            return new SkipIntro(this);
        }

        public SkipIntroBuilder setChannel(String channel) {
            this.channel = channel;
            return this;
        }
    }

    /**
     * Copies only the channel. A SkipIntro built from it takes its player fields fresh from the
     * shared player base.
     */
    public SkipIntroBuilder uponSkipIntro() {
        return new SkipIntroBuilder()
                .setChannel(channel);
    }
}
