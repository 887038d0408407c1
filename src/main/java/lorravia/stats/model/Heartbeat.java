/*
 * Sends a periodic playback report to the heartbeat endpoint: play duration, media length, a live
 * flag and the player position, on top of the shared PlayerBase fields. The constructor copies the
 * PlayerBase held by LorraViaStats, so one must be registered before build. sendHeartbeat posts
 * only after ModelValidator accepts the object.
 */
package lorravia.stats.model;

import lorravia.stats.LorraViaStats;
import lorravia.stats.connection.StatsConnection;
import lorravia.stats.utils.ModelValidator;
import lorravia.stats.utils.Required;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

public class Heartbeat extends PlayerBase {
    private static final String URL_HEARTBEAT = "heartbeat";

    /**
     * All four values are primitives, so Gson writes every one of them; a setter that is never
     * called sends 0 or false instead of omitting the key.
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

    Heartbeat(HeartbeatBuilder builder) {
        super(LorraViaStats.getInstance().getPlayerBase().uponPlayerBase());

        if (builder != null) {
            playDuration = builder.playDuration;
            mediaLength = builder.mediaLength;
            isLive = builder.isLive;
            playerPosition = builder.playerPosition;
        }
    }

    public void sendHeartbeat() {
        ModelValidator modelValidator = new ModelValidator(this);
        if (modelValidator.validate()) {
            StatsConnection statsConnection = new StatsConnection();
            statsConnection.execute(URL_HEARTBEAT, new Gson().toJson(this), Heartbeat.class.getSimpleName());
        }
    }

    /**
     * Copies only the four heartbeat values. The PlayerBase part is read again from LorraViaStats
     * when the copy is built, so it reflects the current shared PlayerBase, not this object's.
     */
    public HeartbeatBuilder uponHeartbeat() {
        return new HeartbeatBuilder().
                setPlayDuration(playDuration).
                setMediaLength(mediaLength).
                setIsLive(isLive).
                setPlayerPosition(playerPosition);
    }

    public static class HeartbeatBuilder {
        private int playDuration;
        private int mediaLength;
        private boolean isLive;
        private int playerPosition;

        public Heartbeat build() {
            return new Heartbeat(this);
        }

        public HeartbeatBuilder setIsLive(boolean isLive) {
            this.isLive = isLive;
            return this;
        }

        public HeartbeatBuilder setMediaLength(int mediaLength) {
            this.mediaLength = mediaLength;
            return this;
        }

        public HeartbeatBuilder setPlayDuration(int playDuration) {
            this.playDuration = playDuration;
            return this;
        }

        public HeartbeatBuilder setPlayerPosition(int playerPosition) {
            this.playerPosition = playerPosition;
            return this;
        }
    }
}
