/*
 * Request body pairing an id with a nested PaymentInfoPayload, built through the fluent Builder.
 * Both fields stay null unless set, and the private constructor leaves build as the only way to
 * create one.
 */
package com.ixrerel.blu.android.retrofitagw.payload.checkoutpayload;

public class UpdatePaymentPayload {

    private String id;
    private PaymentInfoPayload paymentInfo;

    private UpdatePaymentPayload(Builder builder) {
        this.id = builder.id;
        this.paymentInfo = builder.paymentInfo;
    }

    public static final class Builder {
        private String id;
        private PaymentInfoPayload paymentInfo;

        public Builder()
        {
        }

        public UpdatePaymentPayload build()
        {
            return new UpdatePaymentPayload(this);
        }

        public Builder withId(String id)
        {
            this.id = id;
            return this;
        }

        public Builder withPaymentInfo(PaymentInfoPayload payment)
        {
            this.paymentInfo = payment;
            return this;
        }
    }
}
