/*
 * Reports an error to the error endpoint with the shared ErrorBase's code and message plus
 * optional free-form customData. LorraViaStats must hold an ErrorBase before build. Because the
 * superclass constructors register the new object, each Error built also becomes the shared
 * ErrorBase and Base.
 */
package lorravia.stats.model;

import lorravia.stats.LorraViaStats;
import lorravia.stats.connection.StatsConnection;
import lorravia.stats.utils.ModelValidator;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

public class Error extends ErrorBase {
    private static final String URL_ERROR = "error";

    @SerializedName("customData")
    private String customData;

    Error(ErrorBuilder builder) {
        super(LorraViaStats.getInstance().getErrorBase().uponErrorBase());
        if (builder != null) {
            customData = builder.customData;
        }
    }

    public void sendError() {
        ModelValidator modelValidator = new ModelValidator(this);
        // If validation fails, nothing is posted and the caller gets no signal.
        if (modelValidator.validate()) {
            StatsConnection statsConnection = new StatsConnection();
            statsConnection.execute(URL_ERROR, new Gson().toJson(this), Error.class.getSimpleName());
        }
    }

    public ErrorBuilder uponError() {
        return new ErrorBuilder().
                setCustomData(customData);
    }

    public static class ErrorBuilder {
        private String customData;

        public Error build() {
            return new Error(this);
        }

        public ErrorBuilder setCustomData(String customData) {
            this.customData = customData;
            return this;
        }
    }
}
