/*
 * Builds and sends a "pre-roll-interaction" event: a trailer's title and item id plus the kind of
 * interaction. Construction copies player values from the shared player base and registers this
 * event as the new one. sendPrerollInteraction() validates the object, removes the same player and
 * platform keys as the impression event and posts the rest. InteractionType lists the interaction
 * strings the event uses.
 */
package lorravia.statsv3.model;

import lorravia.statsv3.LorraViaStats;
import lorravia.statsv3.connection.StatsConnection;
import lorravia.statsv3.utils.ModelValidator;
import lorravia.statsv3.utils.Required;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import com.google.gson.annotations.SerializedName;

public class PrerollInteraction extends PlayerBase {
    private static final String URL_PREROLL_INTERACTION = "pre-roll-interaction";

    @Required
    @SerializedName("tti")
    private String trailerContentTitle;
    @Required
    @SerializedName("tii")
    private String trailerItemId;
    /**
     * The builder takes a plain String, so any value is accepted here. InteractionType gives the
     * defined strings.
     */
    @Required
    @SerializedName("it")
    private String interactionType;

    public void sendPrerollInteraction() {

        ModelValidator validator = new ModelValidator(this);

        // Player and platform fields are not part of this event's payload
        String convString = new Gson().toJson(this);
        JsonObject convObj = new Gson().fromJson(convString, JsonObject.class);
        convObj.remove("pn");
        convObj.remove("pss");
        // "psi" is dropped as well, so "ti" is the only PlayerBase key left in the payload.
        convObj.remove("psi");
        convObj.remove("pv");
        convObj.remove("pk");

        if (validator.validate()) {

            new StatsConnection().execute(URL_PREROLL_INTERACTION, convObj.toString(), getClass()
                    .getSimpleName());

        }
    }

    PrerollInteraction(PrerollInteraction.PrerollInteractionBuilder builder) {
        // The player values come from the shared player base as it stands at build time.
        super(LorraViaStats.getInstance().getPlayerBase().uponPlayerBase());

        if (builder != null) {
            this.trailerContentTitle = builder.trailerContentTitle;
            this.trailerItemId = builder.trailerItemId;
            this.interactionType = builder.interactionType;
        }
    }

    /**
     * Each constant maps to its wire string. Pass toString() to setInteractionType, not name():
     * for ADD_TO_FAV, name() is "ADD_TO_FAV", while toString() is "add_to_favorites".
     */
    public enum InteractionType {
        DISMISS("dismiss"), ADD_TO_FAV("add_to_favorites"), REMOVE_FROM_FAV("remove_from_favorites");

        private final String type;

        InteractionType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return type;
        }
    }

    public static class PrerollInteractionBuilder {
        String trailerContentTitle;
        String trailerItemId;
        String interactionType;

        /**
         * This does not store the id; it goes through the shared base, so call it before build().
         */
        public PrerollInteractionBuilder setItemId(String itemId) {
            LorraViaStats.getInstance().getBase().uponBase().setItemId(itemId).build();
            return this;
        }

        public PrerollInteraction build() {
            return new PrerollInteraction(this);
        }

        public PrerollInteractionBuilder setTrailerContentTitle(String trailerContentTitle) {
            this.trailerContentTitle = trailerContentTitle;
            return this;
        }

        public PrerollInteractionBuilder setTrailerItemId(String trailerItemId) {
            this.trailerItemId = trailerItemId;
            return this;
        }

        public PrerollInteractionBuilder setInteractionType(String interactionType) {
            this.interactionType = interactionType;
            return this;
        }
    }
}
