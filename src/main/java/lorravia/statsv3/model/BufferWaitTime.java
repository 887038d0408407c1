/*
 * Reports how long playback waited on buffering, posting to "buffer-wait-time". The constructor
 * starts from the shared player base's uponPlayerBase() builder and adds the wait time from its
 * own builder. sendBufferWaitTime posts the Gson JSON only when validation passes.
 */
package lorravia.statsv3.model;

import lorravia.statsv3.LorraViaStats;
import lorravia.statsv3.connection.StatsConnection;
import lorravia.statsv3.utils.ModelValidator;
import lorravia.statsv3.utils.Required;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

public class BufferWaitTime extends PlayerBase {


    private static final String URL_BUFFER_WAIT_TIME = "buffer-wait-time";


    /**
     * Kept as a String, so callers format the number themselves before setting it.
     */
    @SerializedName("bwt")
    @Required
    private String bufferWaitTime;


    public static class BufferWaitTimeBuilder {

        private String bufferWaitTime;

        public BufferWaitTimeBuilder setBufferWaitTime(String bufferWaitTime) {
            this.bufferWaitTime = bufferWaitTime;
            return this;
        }

        public BufferWaitTime build() {
            return new BufferWaitTime(this);
        }
    }


    BufferWaitTime(BufferWaitTimeBuilder builder) {
        super(LorraViaStats.getInstance().getPlayerBase().uponPlayerBase());

        if (builder != null) {
            this.bufferWaitTime = builder.bufferWaitTime;
        }
    }


    public void sendBufferWaitTime() {
        if (new ModelValidator(this).validate()) {
            new StatsConnection().execute(URL_BUFFER_WAIT_TIME, new Gson().toJson(this), this.getClass().getSimpleName());
        }
    }


    /**
     * Returns a builder holding this event's wait time, so a follow-up event can be built with the
     * same value.
     */
    public BufferWaitTimeBuilder uponBufferWaitTime() {
        return new BufferWaitTimeBuilder().setBufferWaitTime(bufferWaitTime);
    }
}
