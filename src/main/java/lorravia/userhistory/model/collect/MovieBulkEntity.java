/*
 * One element of the movie bulk array: a Movie payload together with an item id, update date and
 * profile id. The Builder validates itself with ModelValidator and throws IllegalArgumentException
 * on failure; otherwise it passes its values to the private constructor.
 */
package lorravia.userhistory.model.collect;

import lorravia.userhistory.utils.ModelValidator;
import lorravia.userhistory.utils.Required;

import com.google.gson.annotations.SerializedName;

public class MovieBulkEntity {

    /**
     * Not marked Required. It is written as _id and, when null, omitted by Gson's default
     * serialization.
     */
    @SerializedName("_id")
    private String itemId;
    @SerializedName("updateddate")
    @Required
    private String updatedDate;
    /**
     * Nested as an object with Movie's own keys, so the request carries the full Movie JSON under
     * payload next to _id, updateddate and profileId.
     */
    @SerializedName("payload")
    @Required
    private Movie payload;
    @SerializedName("profileId")
    @Required
    private String profileId;

    private MovieBulkEntity(Builder builder) {
        this.itemId = builder.itemId;
        this.updatedDate = builder.updatedDate;
        this.payload = builder.payload;
        this.profileId = builder.profileId;
    }

    public String getItemId() {
        return itemId;
    }

    public static class Builder {
        private String profileId;
        private String updatedDate;
        private String itemId;
        private Movie payload;

        public MovieBulkEntity build() {

            ModelValidator validator = new ModelValidator(this);
            if (!validator.validate()) {
                throw new IllegalArgumentException();
            }

            return new MovieBulkEntity(this);
        }

        public Builder setProfileId(String profileId) {
            this.profileId = profileId;
            return this;
        }

        public Builder setUpdatedDate(String updatedDate) {
            this.updatedDate = updatedDate;
            return this;
        }

        public Builder setItemId(String itemId) {
            this.itemId = itemId;
            return this;
        }

        public Builder setPayload(Movie payload) {
            this.payload = payload;
            return this;
        }
    }
}
