/*
 * Pairs one Episode payload with an item id, update date and profile id, forming one element of
 * the bulk array sent by EpisodeBulk. Its Builder runs ModelValidator over the builder before
 * constructing, and throws IllegalArgumentException on failure.
 */
package lorravia.userhistory.model.collect;

import lorravia.userhistory.utils.ModelValidator;
import lorravia.userhistory.utils.Required;

import com.google.gson.annotations.SerializedName;

public class EpisodeBulkEntity {

    /**
     * The only field without Required. It is serialized under the key _id and left out of the JSON
     * by Gson's default settings when null.
     */
    @SerializedName("_id")
    private String itemId;
    @Required
    @SerializedName("updateddate")
    private String updatedDate;
    /**
     * Serialized as a nested object using Episode's own key names, so each array element holds the
     * Episode JSON under payload beside _id, updateddate and profileId.
     */
    @Required
    @SerializedName("payload")
    private Episode payload;
    @Required
    @SerializedName("profileId")
    private String profileId;

    private EpisodeBulkEntity(Builder builder) {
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
        private Episode payload;

        public EpisodeBulkEntity build() {

            ModelValidator validator = new ModelValidator(this);
            if (!validator.validate()) {
                throw new IllegalArgumentException();
            }

            return new EpisodeBulkEntity(this);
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

        public Builder setPayload(Episode payload) {
            this.payload = payload;
            return this;
        }
    }
}
