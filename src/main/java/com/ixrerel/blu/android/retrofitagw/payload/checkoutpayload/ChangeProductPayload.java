/*
 * Request body carrying an id, a subscription id, an A/B variant group and nested payment info.
 * The private constructor makes the nested Builder the only way to create one. The built object
 * exposes no getters or setters, so its fields are fixed once build runs.
 */
package com.ixrerel.blu.android.retrofitagw.payload.checkoutpayload;

public class ChangeProductPayload {

    private String id;
    private String subscriptionId;
    private String abVariantGroup;
    private PaymentInfoPayload paymentInfo;

    /**
     * Copies the builder's current references, so later calls on the same builder do not alter a
     * payload that was already built.
     */
    private ChangeProductPayload(Builder builder) {
        this.id = builder.id;
        this.subscriptionId = builder.subscriptionId;
        this.abVariantGroup = builder.abVariantGroup;
        this.paymentInfo = builder.paymentInfo;
    }

    public static final class Builder {
        private String id;
        private String subscriptionId;
        private String abVariantGroup;
        private PaymentInfoPayload paymentInfo;

        public Builder()
        {
        }

        public ChangeProductPayload build()
        {
            return new ChangeProductPayload(this);
        }

        public Builder withId(String id)
        {
            this.id = id;
            return this;
        }

        public Builder withSubscriptionId(String subscriptionId)
        {
            this.subscriptionId = subscriptionId;
            return this;
        }

        public Builder withAbVariantGroup(String group)
        {
            this.abVariantGroup = group;
            return this;
        }

        public Builder withPaymentInfo(PaymentInfoPayload payment)
        {
            this.paymentInfo = payment;
            return this;
        }
    }
}
