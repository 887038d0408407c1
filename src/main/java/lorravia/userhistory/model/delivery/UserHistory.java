/*
 * Fetches a profile's viewing history from the delivery service. Two static methods issue GET
 * requests whose paths name a single content id or parent container id. An instance built through
 * Builder instead posts a body listing parent ids to the profile's history path. Every request
 * goes through DeliveryApi, which reports to the given Callback.
 */
package lorravia.userhistory.model.delivery;

import androidx.annotation.NonNull;

import lorravia.userhistory.connection.UserHistoryConnection;
import lorravia.userhistory.connection.callback.Callback;
import lorravia.userhistory.utils.ModelValidator;
import lorravia.userhistory.utils.Required;

import com.google.gson.Gson;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class UserHistory {

    /**
     * Each format takes the platform first and the profile id second; for example, platform p,
     * profile 7 and content c give p/7/contents/c.
     */
    private static final String URL_USER_HISTORY_FORMAT = "%s/%s";
    private static final String URL_USER_HISTORY_BY_CONTENT_ID_FORMAT = "%s/%s/contents/%s";
    private static final String URL_USER_HISTORY_BY_PARENT_ID_FORMAT = "%s/%s/containers/%s";

    /**
     * Nests the parent ids under where, ParentId and $in; for example, ids a and b serialize to
     * {"where":{"ParentId":{"$in":["a","b"]}}}.
     */
    @SerializedName("where")
    @Required
    private Data data;

    public static class Data {

        @SerializedName("ParentId")
        @Required
        private ParentId parentId;

        public static class ParentId {
            @SerializedName("$in")
            @Required
            private ArrayList<String> parentIds;

            private void setParentIds(ArrayList<String> parentIds) {
                this.parentIds = parentIds;
            }
        }

        private void setParentId(ParentId parentId) {
            this.parentId = parentId;
        }

    }

    public static class Builder {
        private Data data;

        public UserHistory build() {

            ModelValidator validator = new ModelValidator(this);
            if (!validator.validate()) {
                throw new IllegalArgumentException();
            }

            return new UserHistory(this);
        }

        /**
         * The only way to set data. Each call builds a fresh Data and ParentId, replaces any
         * earlier list and keeps the given list by reference. If it is never called, data stays
         * null when build hands the builder to the validator.
         */
        public Builder setParentIds(ArrayList<String> parentIds) {

            Data data = new Data();
            Data.ParentId parentId = new Data.ParentId();

            parentId.setParentIds(parentIds);
            data.setParentId(parentId);

            this.data = data;

            return this;
        }

    }

    public static void getUserHistoryByContentId(@NonNull String platform, @NonNull String profileId, @NonNull String contentId,
                                                 @NonNull Callback callback) {
        new UserHistoryConnection.DeliveryApi(
                UserHistoryConnection.DeliveryApi.HttpMethod.GET,
                callback)
                .execute(String.format(URL_USER_HISTORY_BY_CONTENT_ID_FORMAT, platform, profileId, contentId));
    }

    public static void getUserHistoryByParentId(@NonNull String platform, @NonNull String profileId, @NonNull String parentId,
                                                @NonNull Callback callback) {
        new UserHistoryConnection.DeliveryApi(
                UserHistoryConnection.DeliveryApi.HttpMethod.GET,
                callback)
                .execute(String.format(URL_USER_HISTORY_BY_PARENT_ID_FORMAT, platform, profileId, parentId));
    }

    /**
     * Uses POST with this object's JSON as the body, whereas the static lookups send no body.
     */
    public void getUserHistory(@NonNull String platform, @NonNull String profileId, @NonNull Callback callback) {
        new UserHistoryConnection.DeliveryApi(
                UserHistoryConnection.DeliveryApi.HttpMethod.POST,
                callback)
                .execute(String.format(URL_USER_HISTORY_FORMAT, platform, profileId), new Gson().toJson(this));
    }

    private UserHistory(Builder builder) {
        this.data = builder.data;
    }
}
