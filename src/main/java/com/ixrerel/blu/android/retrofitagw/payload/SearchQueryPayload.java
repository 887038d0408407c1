/*
 * Request body for a paged text search, filled through a chained Builder and written by Gson under
 * the annotated keys. build copies the six builder fields into the payload once, and the payload
 * has no setters. take and skip are ints with no range check and default to 0.
 */
package com.ixrerel.blu.android.retrofitagw.payload;

import com.google.gson.annotations.SerializedName;

public class SearchQueryPayload {
    @SerializedName("query")
    private String query;
    /**
     * package is a Java keyword, so the field is packageName and the annotation restores the JSON
     * key "package".
     */
    @SerializedName("package")
    private String packageName;
    @SerializedName("path")
    private String path;
    @SerializedName("profileId")
    private String profileId;
    /**
     * Any int is accepted for take and skip, including negatives, and a builder that never sets
     * them sends 0.
     */
    @SerializedName("take")
    private int take;
    @SerializedName("skip")
    private int skip;

    private SearchQueryPayload(Builder builder) {
        query = builder.query;
        packageName = builder.packageName;
        path = builder.path;
        profileId = builder.profileId;
        take = builder.take;
        skip = builder.skip;
    }

    public static class Builder {
        private String query;
        private String packageName;
        private String path;
        private String profileId;
        private int take;
        private int skip;

        public Builder query(String query) {
            this.query = query;
            return this;
        }

        public Builder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder profileId(String profileId) {
            this.profileId = profileId;
            return this;
        }

        public Builder take(int take) {
            this.take = take;
            return this;
        }

        public Builder skip(int skip) {
            this.skip = skip;
            return this;
        }

        /**
         * Nothing is required before build; unset strings stay null and the Builder can be reused
         * for further payloads.
         */
        public SearchQueryPayload build() {
            return new SearchQueryPayload(this);
        }
    }
}
