/*
 * Builds and sends a "seek" event with from and to positions, over player values copied from the
 * shared player base. Unlike the other player events shown, it posts the full JSON with all player
 * keys kept. Constructing one also makes it the shared player base.
 */
package lorravia.statsv3.model;

import lorravia.statsv3.LorraViaStats;
import lorravia.statsv3.connection.StatsConnection;
import lorravia.statsv3.utils.ModelValidator;
import lorravia.statsv3.utils.Required;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

public class Seek extends PlayerBase {
    private static final String URL_SEEK = "seek";

    /**
     * Both positions are ints, so an unset position is sent as 0.
     */
    @Required
    @SerializedName("from")
    private int seekFrom;
    @Required
    @SerializedName("to")
    private int seekTo;

    public void sendSeek() {

        ModelValidator validator = new ModelValidator(this);

        if (validator.validate()) {

            new StatsConnection().execute(URL_SEEK, new Gson().toJson
                    (this), getClass().getSimpleName());
        }
    }

    Seek(SeekBuilder builder) {
        // Player values come from the last PlayerBase constructed, which may be an earlier Seek.
        super(LorraViaStats.getInstance().getPlayerBase().uponPlayerBase());

        if (builder != null) {
            this.seekFrom = builder.seekFrom;
            this.seekTo = builder.seekTo;
        }
    }

    public static class SeekBuilder {
        private int seekFrom;
        private int seekTo;

        public Seek build() {
            return new Seek(this);
        }

        public SeekBuilder setSeekFrom(int seekFrom) {
            this.seekFrom = seekFrom;
            return this;
        }

        public SeekBuilder setSeekTo(int seekTo) {
            this.seekTo = seekTo;
            return this;
        }
    }

    /**
     * Copies only the two positions. A Seek built from it reads its player and base fields again
     * from LorraViaStats, which by then holds this Seek or a later player event.
     */
    public SeekBuilder uponSeek() {
        return new SeekBuilder()
                .setSeekFrom(seekFrom)
                .setSeekTo(seekTo);
    }
}
