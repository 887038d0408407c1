/*
 * Builds a request naming a user, a container and a visibility flag, and sends it to the update
 * service. Callers set the values on the nested Builder, whose build() runs a reflection check
 * before calling the private constructor. updateContentVisibility then serializes the instance to
 * JSON and hands it to the update connection, along with the visibility endpoint and the class's
 * simple name.
 */
package lorravia.userhistory.model.update;

import androidx.annotation.NonNull;

import lorravia.userhistory.LorraViaUserHistory;
import lorravia.userhistory.connection.UserHistoryConnection;
import lorravia.userhistory.connection.callback.Callback;
import lorravia.userhistory.utils.ModelValidator;
import lorravia.userhistory.utils.Required;

import com.google.gson.Gson;

import com.google.gson.annotations.SerializedName;

public class ContentVisibility {

    private static final String URL_VISIBILITY = "visibility";

    @Required
    @SerializedName("UserId")
    private String userId;

    @Required
    @SerializedName("ContainerId")
    private String containerId;

    @Required
    @SerializedName("Visibility")
    private boolean visibility;

    /**
     * Gson writes the instance fields under their serialized names (UserId, ContainerId,
     * Visibility); the static endpoint constant is left out because Gson skips static fields by
     * default.
     */
    public void updateContentVisibility(@NonNull Callback callback) {
        new UserHistoryConnection.UpdateApi(callback)
                .execute(URL_VISIBILITY, new Gson()
                        .toJson(this), ContentVisibility.class.getSimpleName());
    }

    private ContentVisibility(Builder builder) {
        containerId = builder.containerId;
        userId = builder.userId;
        visibility = builder.visibility;
    }

    public static class Builder {

        private String containerId;
        private String userId;
        private boolean visibility;

        @NonNull
        public Builder setContainerId(String containerId) {
            this.containerId = containerId;
            return this;
        }

        @NonNull
        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        @NonNull
        public Builder setVisibility(boolean visibility) {
            this.visibility = visibility;
            return this;
        }

        @NonNull
        public ContentVisibility build() {
            // The validator is given the builder itself, so it inspects the builder's own fields
            // and their annotations.
            ModelValidator modelValidator = new ModelValidator(this);
            if (!modelValidator.validate()) {
                throw new IllegalArgumentException();
            }
            return new ContentVisibility(this);
        }

    }
}
