/*
 * Reports how the user responded to a next-episode prompt, posting the channel and action type to
 * "next-episode". The event starts from the shared player base. sendNextEpisode then serializes
 * it, drops five inherited keys from the JSON tree and posts what remains.
 */
package lorravia.statsv3.model;

import lorravia.statsv3.LorraViaStats;
import lorravia.statsv3.connection.StatsConnection;
import lorravia.statsv3.utils.ModelValidator;
import lorravia.statsv3.utils.Required;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import com.google.gson.annotations.SerializedName;

public class NextEpisode extends PlayerBase {


    private static final String URL_NEXT_EPISODE = "next-episode";


    @SerializedName("ch")
    @Required
    private String channel;

    @SerializedName("uac")
    @Required
    private String userActionType;


    /**
     * toString gives the lowercase word that is passed to the builder as a string; for example
     * UserActionType.DISMIS.toString() is "dismiss".
     */
    public enum UserActionType {

        DISMIS("dismiss"),
        CLICK("click"),
        AUTO("auto"),
        VIEW("view");

        private final String type;

        UserActionType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return this.type;
        }
    }


    public static class NextEpisodeBuilder {

        String channel;
        String userActionType;

        public NextEpisodeBuilder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        /**
         * Accepts any String; nothing here checks that it matches a UserActionType value.
         */
        public NextEpisodeBuilder setUserActionType(String userActionType) {
            this.userActionType = userActionType;
            return this;
        }

        /**
         * The id is not kept in this builder but written into a rebuilt shared Base. The event
         * itself copies from the shared player base.
         */
        public NextEpisodeBuilder setItemId(String itemId) {
            LorraViaStats.getInstance().getBase().uponBase().setItemId(itemId).build();
            return this;
        }

        public NextEpisode build() {
            return new NextEpisode(this);
        }
    }

    NextEpisode(NextEpisodeBuilder builder) {
        super(LorraViaStats.getInstance().getPlayerBase().uponPlayerBase());

        if (builder != null) {
            this.channel = builder.channel;
            this.userActionType = builder.userActionType;
        }
    }


    public void sendNextEpisode() {

        // Validation runs on the full object, so fields whose keys are removed below are still
        // checked.
        ModelValidator modelValidator = new ModelValidator(this);
        String response = new Gson().toJson(this);
        JsonObject jsonObject = new Gson().fromJson(response, JsonObject.class);
        // these inherited keys are not part of this event
        jsonObject.remove("pn");
        jsonObject.remove("pss");
        jsonObject.remove("pv");
        jsonObject.remove("pk");
        jsonObject.remove("trig");

        // When validation fails, the trimmed JSON has been built but is not sent.
        if (modelValidator.validate()) {
            new StatsConnection().execute(URL_NEXT_EPISODE, jsonObject.toString(), this.getClass().getSimpleName());
        }
    }
}
