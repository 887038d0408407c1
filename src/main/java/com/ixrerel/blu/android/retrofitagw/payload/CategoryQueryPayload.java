/*
 * Request body for a category query, written by Gson under the JSON keys named in the annotations.
 * Callers chain the Builder setters and then call build, which copies every builder field into the
 * payload once. The payload has no setters or getters, so its values are fixed at build time.
 */
package com.ixrerel.blu.android.retrofitagw.payload;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class CategoryQueryPayload {
    @SerializedName("id")
    private String id;
    @SerializedName("profileId")
    private String profileId;
    /**
     * The field is named packageName because package is a Java keyword; the annotation maps it
     * back to the JSON key "package".
     */
    @SerializedName("package")
    private String packageName;
    @SerializedName("path")
    private String path;
    @SerializedName("contentTypes")
    private List<String> contentTypes;
    /**
     * sort is a primitive, so it can never be null and stays false unless sort(true) is called on
     * the builder.
     */
    @SerializedName("sort")
    private boolean sort;

    private CategoryQueryPayload(Builder builder) {
        id = builder.id;
        profileId = builder.profileId;
        packageName = builder.packageName;
        path = builder.path;
        // The list reference is shared with whatever the caller passed to the builder, not copied,
        // so later changes to that list show up in this payload.
        contentTypes = builder.contentTypes;
        sort = builder.sort;
    }

    public static class Builder {
        private String id;
        private String profileId;
        private String packageName;
        private String path;
        private List<String> contentTypes;
        private boolean sort;

        public Builder id(String id) {
            this.id = id;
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

        public Builder sort(boolean sort) {
            this.sort = sort;
            return this;
        }

        /**
         * No field is required: a Builder with nothing set yields null strings, a null list and
         * sort false, and the same Builder can be reused to build more payloads with its current
         * values.
         */
        public CategoryQueryPayload build() {
            return new CategoryQueryPayload(this);
        }
    }
}
