/*
 * Builds and sends a "pre-roll-impression" event that names a trailer's title and item id. Because
 * it extends PlayerBase, construction copies player values from the shared player base and then
 * makes this event the shared player base. sendPrerollImpression() validates the object, removes
 * player and platform keys from its JSON and posts what remains.
 */
package lorravia.statsv3.model;

import lorravia.statsv3.LorraViaStats;
import lorravia.statsv3.connection.StatsConnection;
import lorravia.statsv3.utils.ModelValidator;
import lorravia.statsv3.utils.Required;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import com.google.gson.annotations.SerializedName;

public class PrerollImpression extends PlayerBase {
    private static final String URL_PREROLL_IMPRESSION = "pre-roll-impression";

    @Required
    @SerializedName("tti")
    private String trailerContentTitle;
    @Required
    @SerializedName("tii")
    private String trailerItemId;

    public void sendPrerollImpression() {

        // Validation covers this object, so removed keys such as "pn" still count in the check.
        ModelValidator validator = new ModelValidator(this);

        // Player and platform fields are not part of this event's payload
        String convString = new Gson().toJson(this);
        JsonObject convObj = new Gson().fromJson(convString, JsonObject.class);
        convObj.remove("pn");
        convObj.remove("pss");
        // Unlike the item-change and skip-intro events, "psi" is removed here too, so "ti" is the
        // only PlayerBase key left.
        convObj.remove("psi");
        convObj.remove("pv");
        convObj.remove("pk");

        if (validator.validate()) {

            new StatsConnection().execute(URL_PREROLL_IMPRESSION, convObj.toString(), getClass()
                    .getSimpleName());

        }
    }

    PrerollImpression(PrerollImpressionBuilder builder) {
        // The player values come from whichever player event or PlayerBase was constructed last.
        super(LorraViaStats.getInstance().getPlayerBase().uponPlayerBase());

        if (builder != null) {
            this.trailerContentTitle = builder.trailerContentTitle;
            this.trailerItemId = builder.trailerItemId;
        }
    }

    public static class PrerollImpressionBuilder {
        String trailerContentTitle;
        String trailerItemId;

        /**
         * The id is routed through the shared base, not stored, so call this before build().
         */
        public PrerollImpressionBuilder setItemId(String itemId) {
            LorraViaStats.getInstance().getBase().uponBase().setItemId(itemId).build();
            return this;
        }

        public PrerollImpression build() {
            return new PrerollImpression(this);
        }

        public PrerollImpressionBuilder setTrailerContentTitle(String trailerContentTitle) {
            this.trailerContentTitle = trailerContentTitle;
            return this;
        }

        public PrerollImpressionBuilder setTrailerItemId(String trailerItemId) {
            this.trailerItemId = trailerItemId;
            return this;
        }
    }
}
