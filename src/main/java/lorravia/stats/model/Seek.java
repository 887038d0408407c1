/*
 * A seek event from one position to another, sent as JSON to the seek endpoint. Its player and
 * base fields come from the player base registered in the singleton when it is built, so one must
 * already be registered, and building it replaces that registration with the new Seek.
 */
package lorravia.stats.model;

import lorravia.stats.LorraViaStats;
import lorravia.stats.connection.StatsConnection;
import lorravia.stats.utils.ModelValidator;
import lorravia.stats.utils.Required;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

public class Seek extends PlayerBase {

    @SerializedName("from")
    @Required
    private int seekFrom;

    @SerializedName("to")
    @Required
    private int seekTo;

    private static final String URL_SEEK = "seek";

    Seek(SeekBuilder builder) {
        super(LorraViaStats.getInstance().getPlayerBase().uponPlayerBase());
        if (builder != null) {
            seekFrom = builder.seekFrom;
            seekTo = builder.seekTo;
        }
    }

    /**
     * Gson writes the fields of all superclasses under their serialized names; nothing is sent if
     * any required field is null.
     */
    public void sendSeek() {
        ModelValidator modelValidator = new ModelValidator(this);
        if (modelValidator.validate()) {
            new StatsConnection().execute(URL_SEEK, new Gson().toJson(this), Seek.class.getSimpleName());
        }
    }

    public SeekBuilder uponSeek() {
        return new Seek.SeekBuilder()
                .setSeekFrom(seekFrom)
                .setSeekTo(seekTo);
    }

    public static class SeekBuilder {
        private int seekFrom;
        private int seekTo;

        public Seek.SeekBuilder setSeekFrom(int seekFrom) {
            this.seekFrom = seekFrom;
            return this;
        }

        public Seek.SeekBuilder setSeekTo(int seekTo) {
            this.seekTo = seekTo;
            return this;
        }

        public Seek build() {
            return new Seek(this);
        }
    }
}
