/*
 * Request body holding country, region, landing page id, payment type, product type and abVariant
 * strings. It can only be made through the nested Builder, whose with methods each set one field
 * and return the builder so calls chain before build. Unlike the query payloads, none of these
 * fields carries a @SerializedName annotation.
 */
package com.ixrerel.blu.android.retrofitagw.payload;

public class ProductPayload {
    private String country;
    private String region;
    private String landingPageId;
    private String paymentType;
    private String productType;
    private String abVariant;

    /**
     * Private, so Builder.build is the only way to create an instance.
     */
    private ProductPayload(Builder builder) {
        country = builder.country;
        region = builder.region;
        landingPageId = builder.landingPageId;
        paymentType = builder.paymentType;
        productType = builder.productType;
        abVariant = builder.abVariant;
    }

    /**
     * Declared final, so it cannot be subclassed to change how values are collected.
     */
    public static final class Builder {
        private String country;
        private String region;
        private String landingPageId;
        private String paymentType;
        private String productType;
        private String abVariant;

        public Builder withCountry(String val) {
            country = val;
            return this;
        }

        public Builder withRegion(String val) {
            region = val;
            return this;
        }

        public Builder withLandingPageId(String val) {
            landingPageId = val;
            return this;
        }

        public Builder withPaymentType(String val) {
            paymentType = val;
            return this;
        }

        public Builder withProductType(String val) {
            productType = val;
            return this;
        }

        public Builder withAbVariant(String val) {
            abVariant = val;
            return this;
        }

        /**
         * No field is checked: any with method left uncalled leaves that value null in the
         * payload.
         */
        public ProductPayload build() {
            return new ProductPayload(this);
        }
    }
}
