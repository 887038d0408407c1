/*
 * Immutable header object built only through its Builder, which prefixes the token and rejects the
 * builder when ModelValidator fails. StatsConnection reads its annotated field reflectively to set
 * the request header.
 */
package lorravia.statsv3.connection;

import lorravia.statsv3.utils.ModelValidator;
import lorravia.statsv3.utils.Required;

import com.google.gson.annotations.SerializedName;

/**
 * Request header carrying the signed-in user's authentication token. StatsConnection sends each
 * field under the name given by its SerializedName.
 */
public class StatsHeader {

    /**
     * Marked Required so that ModelValidator checks it when build() runs.
     */
    @Required
    @SerializedName("X-Auth-User")
    private String authToken;

    /**
     * Private, so every instance passes the validation in Builder.build().
     */
    private StatsHeader(Builder builder) {
        this.authToken = builder.authToken;
    }

    public static class Builder {

        /**
         * Null until setAuthToken runs. After that it always holds the prefixed form.
         */
        private String authToken;

        public Builder setAuthToken(String authToken) {
            // Adds the Bearer prefix, so "abc" is stored as "Bearer abc".
            this.authToken = String.format("Bearer %s", authToken);
            return this;
        }

        public StatsHeader build() {
            // Throws when ModelValidator reports the builder invalid.
            if (!new ModelValidator(this).validate()) {
                // The exception carries no message.
                throw new IllegalArgumentException();
            }
            return new StatsHeader(this);
        }
    }
}
