/*
 * Builds and sends a "player-fast-forward" event with a content title, a current position and a
 * duration, on top of base fields copied from the shared LorraViaStats base at construction time.
 * It extends Base directly, so unlike the PlayerBase events it carries no player name, version or
 * session keys and leaves the shared player base untouched. sendPlayerFastForward() validates the
 * object and posts its complete Gson JSON without removing any key.
 */
package lorravia.statsv3.model;

import lorravia.statsv3.LorraViaStats;
import lorravia.statsv3.connection.StatsConnection;
import lorravia.statsv3.utils.ModelValidator;
import lorravia.statsv3.utils.Required;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

public class PlayerFastForward extends Base {
    private static final String URL_PLAYER_FAST_FORWARD = "player-fast-forward";

    @Required
    @SerializedName("contentTitle")
    private String contentTitle;
    /**
     * This and duration are ints, so an unset value is 0 rather than null, and Gson writes it as
     * 0.
     */
    @Required
    @SerializedName("currentPosition")
    private int currentPosition;
    @Required
    @SerializedName("duration")
    private int duration;

    public void sendPlayerFastForward() {
        ModelValidator validator = new ModelValidator(this);

        if (validator.validate()) {

            new StatsConnection().execute(URL_PLAYER_FAST_FORWARD, new Gson().toJson
                    (this), getClass().getSimpleName());

        }
    }

    PlayerFastForward(PlayerFastForwardBuilder builder) {
        // The base fields are fixed here from the shared base as it stands now.
        super(LorraViaStats.getInstance().getBase().uponBase());

        if (builder != null) {
            this.contentTitle = builder.contentTitle;
            this.currentPosition = builder.currentPosition;
            this.duration = builder.duration;
        }
    }

    public static class PlayerFastForwardBuilder {
        String contentTitle;
        int currentPosition;
        int duration;

        /**
         * Nothing is stored in the builder. Call this before build() so the constructor reads the
         * updated base.
         */
        public PlayerFastForwardBuilder setItemId(String itemId) {
            LorraViaStats.getInstance().getBase().uponBase().setItemId(itemId).build();
            return this;
        }

        public PlayerFastForwardBuilder setVodType(String vodType) {
            LorraViaStats.getInstance().getBase().uponBase().setVodType(vodType).build();
            return this;
        }

        public PlayerFastForward build() {
            return new PlayerFastForward(this);
        }

        public PlayerFastForwardBuilder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public PlayerFastForwardBuilder setCurrentPosition(int currentPosition) {
            this.currentPosition = currentPosition;
            return this;
        }

        public PlayerFastForwardBuilder setDuration(int duration) {
            this.duration = duration;
            return this;
        }
    }
}
