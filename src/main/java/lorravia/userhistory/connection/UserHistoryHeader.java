/*
 * Holds the token that the connection tasks send with each request. setAuthToken stores it as
 * "Bearer <token>", and build throws IllegalArgumentException when ModelValidator rejects the
 * builder.
 */
package lorravia.userhistory.connection;

import lorravia.userhistory.utils.ModelValidator;
import lorravia.userhistory.utils.Required;

import com.google.gson.annotations.SerializedName;

/**
 * Request header carrying the authentication token.
 */
public class UserHistoryHeader {

    @Required
    @SerializedName("X-Auth-User")
    private String authToken;

    private UserHistoryHeader(Builder builder) {
        this.authToken = builder.authToken;
    }

    public static class Builder {

        private String authToken;

        public Builder setAuthToken(String authToken) {
            this.authToken = String.format("Bearer %s", authToken);
            return this;
        }

        public UserHistoryHeader build() {
            if (!new ModelValidator(this).validate()) {
                throw new IllegalArgumentException();
            }
            return new UserHistoryHeader(this);
        }
    }
}
