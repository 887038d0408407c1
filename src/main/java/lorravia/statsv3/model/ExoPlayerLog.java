/*
 * Sends a player log to "android-exoplayer-log". The event takes its error fields from the shared
 * error base and its base fields from the shared base, adds customData, and is posted only after
 * validation.
 */
package lorravia.statsv3.model;

import lorravia.statsv3.LorraViaStats;
import lorravia.statsv3.connection.StatsConnection;
import lorravia.statsv3.utils.ModelValidator;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

public class ExoPlayerLog extends ErrorBase {

    private static final String URL_ERROR = "android-exoplayer-log";

    @SerializedName("customData")
    private String customData;

    public static class Builder {

        private String customData;

        public Builder setCustomData(String customData) {
            this.customData = customData;
            return this;
        }

        public ExoPlayerLog build() {
            return new ExoPlayerLog(this);
        }
    }


    ExoPlayerLog(Builder builder) {
        // Through the parent constructors, building a log also registers it as both the shared
        // error base and the shared base.
        super(LorraViaStats.getInstance().getErrorBase().uponErrorBase());

        if (builder != null) {
            this.customData = builder.customData;
        }
    }


    public void sendLog() {
        if (new ModelValidator(this).validate()) {
            new StatsConnection().execute(URL_ERROR, new Gson().toJson(this), this.getClass().getSimpleName());
        }
    }


    /**
     * Returns a builder holding only customData. The error and base fields are taken from the
     * shared state when that builder builds.
     */
    public Builder uponError() {
        return new Builder().setCustomData(customData);
    }
}
