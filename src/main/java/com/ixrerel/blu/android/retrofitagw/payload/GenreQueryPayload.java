/*
 * Request body for a paged genre query, filled through a chained Builder and written by Gson under
 * the annotated keys. build copies every builder field into the payload once; the payload itself
 * has no setters. take and skip are plain ints with no range check, so a builder that never sets
 * them sends 0 for both.
 */
package com.ixrerel.blu.android.retrofitagw.payload;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class GenreQueryPayload {
    @SerializedName("genre")
    private String genre;
    @SerializedName("order")
    private String order;
    @SerializedName("take")
    private int take;
    @SerializedName("skip")
    private int skip;
    @SerializedName("profileId")
    private String profileId;
    /**
     * package is a Java keyword, so the field is packageName and the annotation restores the JSON
     * key "package".
     */
    @SerializedName("package")
    private String packageName;
    @SerializedName("path")
    private String path;
    @SerializedName("contentTypes")
    private List<String> contentTypes;

    private GenreQueryPayload(Builder builder) {
        genre = builder.genre;
        order = builder.order;
        take = builder.take;
        skip = builder.skip;
        profileId = builder.profileId;
        packageName = builder.packageName;
        path = builder.path;
        // The list reference is shared with the builder's caller, not copied, so later edits to
        // that list change this payload too.
        contentTypes = builder.contentTypes;
    }

    public static class Builder {
        private String genre;
        private String order;
        private int take;
        private int skip;
        private String profileId;
        private String packageName;
        private String path;
        private List<String> contentTypes;

        public Builder genre(String genre) {
            this.genre = genre;
            return this;
        }

        public Builder order(String order) {
            this.order = order;
            return this;
        }

        /**
         * Any int is accepted, including zero or negative values, and goes into the JSON as given.
         */
        public Builder take(int take) {
            this.take = take;
            return this;
        }

        public Builder skip(int skip) {
            this.skip = skip;
            return this;
        }

        public Builder profileId(String profileId) {
            this.profileId = profileId;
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

        public Builder contentTypes(List<String> contentTypes) {
            this.contentTypes = contentTypes;
            return this;
        }

        /**
         * Nothing is required before build: unset strings and the list stay null, ints stay 0, and
         * the Builder can be reused so several payloads may share its current values, including
         * the same list reference.
         */
        public GenreQueryPayload build() {
            return new GenreQueryPayload(this);
        }
    }
}
