/*
 * Reports the selected dubbing and subtitle tracks to "dub-sub". The event starts from the shared
 * player base and adds the two track values.
 */
package lorravia.statsv3.model;

import lorravia.statsv3.LorraViaStats;
import lorravia.statsv3.connection.StatsConnection;
import lorravia.statsv3.utils.ModelValidator;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

public class DubSub extends PlayerBase {

    private static final String URL_DUB_SUB = "dub-sub";


    /**
     * Neither track field is marked required, so either may be null. Gson omits null fields from
     * the JSON by default.
     */
    @SerializedName("dub")
    private String dubbing;

    @SerializedName("sub")
    private String subtitle;

    public static class DubSubBuilder {

        private String dubbing;
        private String subtitle;

        public DubSubBuilder setDubbing(String dubbing) {
            this.dubbing = dubbing;
            return this;
        }

        public DubSubBuilder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public DubSub build() {
            return new DubSub(this);
        }
    }


    DubSub(DubSubBuilder builder) {
        super(LorraViaStats.getInstance().getPlayerBase().uponPlayerBase());

        if (builder != null) {
            this.dubbing = builder.dubbing;
            this.subtitle = builder.subtitle;
        }
    }


    /**
     * Posts only when ModelValidator.validate() returns true.
     */
    public void sendDubSub() {
        if (new ModelValidator(this).validate()) {
            new StatsConnection().execute(URL_DUB_SUB, new Gson().toJson(this), this.getClass().getSimpleName());
        }
    }


    /**
     * Returns a builder prefilled with both track values, so a later event can change just one of
     * them.
     */
    public DubSubBuilder uponDubSub() {
        return new DubSubBuilder().setDubbing(dubbing).setSubtitle(subtitle);
    }
}
