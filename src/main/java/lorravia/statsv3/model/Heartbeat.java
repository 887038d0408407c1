/*
 * Periodic playback report posted to "heartbeat": play duration, media length, live flag and
 * player position, on top of the shared player base. uponHeartbeat returns a prefilled builder so
 * the next heartbeat needs to change only the values that moved. sendHeartbeat also checks the
 * screen name before posting.
 */
package lorravia.statsv3.model;

import lorravia.statsv3.LorraViaStats;
import lorravia.statsv3.connection.StatsConnection;
import lorravia.statsv3.utils.ModelValidator;
import lorravia.statsv3.utils.Required;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

public class Heartbeat extends PlayerBase {

    private static final String URL_HEARTBEAT = "heartbeat";


    /**
     * Primitive fields always serialize, so unset values go out as 0 or false rather than being
     * absent.
     */
    @SerializedName("pd")
    @Required
    private int playDuration;

    @SerializedName("ml")
    @Required
    private int mediaLength;

    @SerializedName("il")
    @Required
    private boolean isLive;

    @SerializedName("pp")
    @Required
    private int playerPosition;


    public static class HeartbeatBuilder {

        private int playDuration;
        private int mediaLength;
        private boolean isLive;
        private int playerPosition;

        public HeartbeatBuilder setPlayDuration(int playDuration) {
            this.playDuration = playDuration;
            return this;
        }

        public HeartbeatBuilder setMediaLength(int mediaLength) {
            this.mediaLength = mediaLength;
            return this;
        }

        public HeartbeatBuilder setIsLive(boolean isLive) {
            this.isLive = isLive;
            return this;
        }

        public HeartbeatBuilder setPlayerPosition(int playerPosition) {
            this.playerPosition = playerPosition;
            return this;
        }

        public Heartbeat build() {
            return new Heartbeat(this);
        }
    }


    Heartbeat(HeartbeatBuilder builder) {
        super(LorraViaStats.getInstance().getPlayerBase().uponPlayerBase());

        if (builder != null) {
            this.playDuration = builder.playDuration;
            this.mediaLength = builder.mediaLength;
            this.isLive = builder.isLive;
            this.playerPosition = builder.playerPosition;
        }
    }


    public void sendHeartbeat() {
        // heartbeats are only sent while the player screen is shown
        if (new ModelValidator(this).validate() && "Player".equals(getScreenName())) {
            // Reached only when validation passes and the screen name is exactly "Player". A null
            // screen name fails the equals check without throwing.
            new StatsConnection().execute(URL_HEARTBEAT, new Gson().toJson(this), this.getClass().getSimpleName());
        }
    }


    /**
     * Example: after a heartbeat at position 30, uponHeartbeat().setPlayerPosition(40).build()
     * gives one at position 40 with the same duration, length and live flag.
     */
    public HeartbeatBuilder uponHeartbeat() {
        return new HeartbeatBuilder().setPlayDuration(playDuration)
                .setMediaLength(mediaLength)
                .setIsLive(isLive)
                .setPlayerPosition(playerPosition);
    }
}
