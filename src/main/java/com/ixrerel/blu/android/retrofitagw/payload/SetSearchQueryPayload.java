/*
 * Immutable request body of id, title and query. It is made only through the nested Builder, whose
 * chained setters collect the values. build() then copies them into a new payload.
 */
package com.ixrerel.blu.android.retrofitagw.payload;

import com.google.gson.annotations.SerializedName;

/**
 * Records which result (id and title) the user opened for a search query; unset strings stay
 * null.
 */
public class SetSearchQueryPayload {
    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("query")
    private String query;

    /**
     * Private, so a payload can only be made through Builder.build().
     */
    private SetSearchQueryPayload(Builder builder) {
        id = builder.id;
        title = builder.title;
        query = builder.query;
    }

    /**
     * Each setter returns the builder, so calls can be chained, e.g. new
     * Builder().query(q).id(id).build().
     */
    public static class Builder {
        private String id;
        private String title;
        private String query;

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder query(String query) {
            this.query = query;
            return this;
        }

        /**
         * Copies the builder's current values, so later setter calls on the same builder do not
         * change a payload already built.
         */
        public SetSearchQueryPayload build() {
            return new SetSearchQueryPayload(this);
        }
    }
}
