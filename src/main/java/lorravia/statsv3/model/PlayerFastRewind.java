/*
 * Builds and sends a "player-fast-rewind" event. It uses the same fields and the same flow as the
 * fast-forward event: content title, current position and duration, set over base fields copied
 * from the shared base when constructed. It extends Base, not PlayerBase, so the payload has no
 * player keys and the shared player base does not change. The full JSON is posted after
 * validation, with no keys removed.
 */
package lorravia.statsv3.model;

import lorravia.statsv3.LorraViaStats;
import lorravia.statsv3.connection.StatsConnection;
import lorravia.statsv3.utils.ModelValidator;
import lorravia.statsv3.utils.Required;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

public class PlayerFastRewind extends Base {
    private static final String URL_PLAYER_FAST_REWIND = "player-fast-rewind";


    @Required
    @SerializedName("contentTitle")
    private String contentTitle;
    /**
     * Both positions are ints, so a setter that is never called leaves 0, and 0 is what gets sent.
     */
    @Required
    @SerializedName("currentPosition")
    private int currentPosition;
    @Required
    @SerializedName("duration")
    private int duration;

    public void sendPlayerFastRewind() {

        ModelValidator validator = new ModelValidator(this);

        if (validator.validate()) {

            new StatsConnection().execute(URL_PLAYER_FAST_REWIND, new Gson().toJson
                    (this), getClass().getSimpleName());

        }
    }

    PlayerFastRewind(PlayerFastRewindBuilder builder) {
        // The base fields are taken from the shared base at the moment the event is built.
        super(LorraViaStats.getInstance().getBase().uponBase());

        if (builder != null) {
            this.contentTitle = builder.contentTitle;
            this.currentPosition = builder.currentPosition;
            this.duration = builder.duration;
        }
    }

    public static class PlayerFastRewindBuilder {
        String contentTitle;
        int currentPosition;
        int duration;

        /**
         * The id goes through the shared base and not into this builder, so call this before
         * build().
         */
        public PlayerFastRewindBuilder setItemId(String itemId) {
            LorraViaStats.getInstance().getBase().uponBase().setItemId(itemId).build();
            return this;
        }

        public PlayerFastRewindBuilder setVodType(String vodType) {
            LorraViaStats.getInstance().getBase().uponBase().setVodType(vodType).build();
            return this;
        }

        public PlayerFastRewind build() {
            return new PlayerFastRewind(this);
        }

        public PlayerFastRewindBuilder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public PlayerFastRewindBuilder setCurrentPosition(int currentPosition) {
            this.currentPosition = currentPosition;
            return this;
        }

        public PlayerFastRewindBuilder setDuration(int duration) {
            this.duration = duration;
            return this;
        }
    }
}
