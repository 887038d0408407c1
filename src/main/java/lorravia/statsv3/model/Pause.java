/*
 * Reports a pause in playback to "pause": where playback stopped and how long the pause lasted,
 * added to the fields of the shared player base.
 */
package lorravia.statsv3.model;

import lorravia.statsv3.LorraViaStats;
import lorravia.statsv3.connection.StatsConnection;
import lorravia.statsv3.utils.ModelValidator;
import lorravia.statsv3.utils.Required;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

public class Pause extends PlayerBase {


    private static final String URL_PAUSE = "pause";


    /**
     * Both fields are ints, so unset values serialize as 0.
     */
    @SerializedName("at")
    @Required
    private int pausePosition;

    @SerializedName("for")
    @Required
    private int pauseDuration;


    public static class PauseBuilder {

        private int pausePosition;
        private int pauseDuration;


        public PauseBuilder setPausePosition(int pausePosition) {
            this.pausePosition = pausePosition;
            return this;
        }

        public PauseBuilder setPauseDuration(int pauseDuration) {
            this.pauseDuration = pauseDuration;
            return this;
        }

        public Pause build() {
            return new Pause(this);
        }
    }


    Pause(PauseBuilder builder) {
        super(LorraViaStats.getInstance().getPlayerBase().uponPlayerBase());

        if (builder != null) {
            this.pausePosition = builder.pausePosition;
            this.pauseDuration = builder.pauseDuration;
        }
    }


    /**
     * Posted only when ModelValidator.validate() returns true. The class name "Pause" is passed
     * along with the path and the JSON.
     */
    public void sendPause() {
        if (new ModelValidator(this).validate()) {
            new StatsConnection().execute(URL_PAUSE, new Gson().toJson(this), this.getClass().getSimpleName());
        }
    }


    /**
     * Returns a builder with this pause's position and duration, so another event can be derived
     * from it.
     */
    public PauseBuilder uponPause() {
        return new PauseBuilder().setPausePosition(pausePosition).setPauseDuration(pauseDuration);
    }
}
