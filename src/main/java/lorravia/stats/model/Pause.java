/*
 * Reports a pause to the pause endpoint: where playback stopped and how long it stayed paused,
 * sent under keys at and for with the shared PlayerBase fields. A PlayerBase must be registered in
 * LorraViaStats before build. sendPause posts only after ModelValidator accepts the object.
 */
package lorravia.stats.model;

import lorravia.stats.LorraViaStats;
import lorravia.stats.connection.StatsConnection;
import lorravia.stats.utils.ModelValidator;
import lorravia.stats.utils.Required;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

public class Pause extends PlayerBase {
    private static final String URL_PAUSE = "pause";

    /**
     * Both values are ints that default to 0 when their setter is never called, and Gson writes
     * that 0 rather than leaving the key out.
     */
    @SerializedName("at")
    @Required
    private int pausePosition;

    @SerializedName("for")
    @Required
    private int pauseDuration;

    Pause(PauseBuilder builder) {
        super(LorraViaStats.getInstance().getPlayerBase().uponPlayerBase());

        if (builder != null) {
            pausePosition = builder.pausePosition;
            pauseDuration = builder.pauseDuration;
        }
    }

    public void sendPause() {
        ModelValidator modelValidator = new ModelValidator(this);
        if (modelValidator.validate()) {
            StatsConnection statsConnection = new StatsConnection();
            statsConnection.execute(URL_PAUSE, new Gson().toJson(this), Pause.class.getSimpleName());
        }
    }

    /**
     * Building from this copy keeps the position and duration, but takes the PlayerBase fields
     * fresh from LorraViaStats.
     */
    public PauseBuilder uponPause() {
        return new PauseBuilder().
                setPausePosition(pausePosition).
                setPauseDuration(pauseDuration);
    }

    public static class PauseBuilder {
        private int pausePosition;
        private int pauseDuration;

        public Pause build() {
            return new Pause(this);
        }

        public PauseBuilder setPauseDuration(int pauseDuration) {
            this.pauseDuration = pauseDuration;
            return this;
        }

        public PauseBuilder setPausePosition(int pausePosition) {
            this.pausePosition = pausePosition;
            return this;
        }
    }
}
