/*
 * Reports a buffer wait time to the buffer_wait_time endpoint, carrying the shared PlayerBase
 * fields plus the wait value under key bwt. The constructor copies the shared PlayerBase, so one
 * must be set in LorraViaStats before build. sendBufferWaitTime posts only after ModelValidator
 * accepts the object.
 */
package lorravia.stats.model;

import lorravia.stats.LorraViaStats;
import lorravia.stats.connection.StatsConnection;
import lorravia.stats.utils.ModelValidator;
import lorravia.stats.utils.Required;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

public class BufferWaitTime extends PlayerBase {
    private static final String URL_BUFFER_WAIT_TIME = "buffer_wait_time";

    @SerializedName("bwt")
    @Required
    private String bufferWaitTime;

    BufferWaitTime(BufferWaitTimeBuilder builder) {
        // getPlayerBase() returns null until a PlayerBase has been registered, and this line then
        // throws NullPointerException.
        super(LorraViaStats.getInstance().getPlayerBase().uponPlayerBase());

        if (builder != null) {
            bufferWaitTime = builder.bufferWaitTime;
        }
    }

    public void sendBufferWaitTime() {
        ModelValidator modelValidator = new ModelValidator(this);
        if (modelValidator.validate()) {
            StatsConnection statsConnection = new StatsConnection();
            // The post runs asynchronously; the caller gets no result, and StatsConnection only
            // logs the outcome.
            statsConnection.execute(URL_BUFFER_WAIT_TIME, new Gson().toJson(this), BufferWaitTime.class.getSimpleName());
        }
    }

    public BufferWaitTimeBuilder uponBufferWaitTime() {
        return new BufferWaitTimeBuilder().setBufferWaitTime(bufferWaitTime);
    }

    public static class BufferWaitTimeBuilder {
        private String bufferWaitTime;


        public BufferWaitTime build() {
            return new BufferWaitTime(this);
        }

        public BufferWaitTimeBuilder setBufferWaitTime(String bufferWaitTime) {
            this.bufferWaitTime = bufferWaitTime;
            return this;
        }
    }
}
