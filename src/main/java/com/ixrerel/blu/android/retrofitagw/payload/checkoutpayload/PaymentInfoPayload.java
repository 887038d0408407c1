/*
 * Payment details nested in the checkout, change-product and update-payment bodies: a card id,
 * card owner, number, cvv, month and year, plus payment type, coupon code, installment and a force
 * flag. The numeric and flag fields are boxed Integer and Boolean, so an unset value stays null
 * rather than 0 or false. Instances come only from the Builder, which does no validation.
 */
package com.ixrerel.blu.android.retrofitagw.payload.checkoutpayload;

public class PaymentInfoPayload {
    private String id;
    private String cardOwner;
    private String cardNumber;
    private String cvv;
    private String paymentType;
    private String couponCode;
    private Integer installment;
    private Integer month;
    private Integer year;
    private Boolean force;

    private PaymentInfoPayload(Builder builder) {
        // The builder keeps the card id under cardId, and it is stored here in the field named id.
        this.id = builder.cardId;
        this.cardOwner = builder.cardOwner;
        this.cardNumber = builder.cardNumber;
        this.cvv = builder.cvv;
        this.paymentType = builder.paymentType;
        this.couponCode = builder.couponCode;
        this.installment = builder.installment;
        this.month = builder.month;
        this.year = builder.year;
        this.force = builder.force;
    }

    public static final class Builder {
        private String cardId;
        private String cardOwner;
        private String cardNumber;
        private String cvv;
        private String paymentType;
        private String couponCode;
        private Integer installment;
        private Integer month;
        private Integer year;
        /**
         * Each with-method assigns one field and returns this builder, so calls chain in any order
         * and a repeated call for the same field keeps the last value.
         */
        private Boolean force;

        public Builder() {
        }

        /**
         * Each build call creates a fresh payload from the current builder values, and the builder
         * stays usable afterwards.
         */
        public PaymentInfoPayload build() {
            return new PaymentInfoPayload(this);
        }

        public Builder withCardId(String id) {
            this.cardId = id;
            return this;
        }

        public Builder withCardOwner(String cardOwner) {
            this.cardOwner = cardOwner;
            return this;
        }

        public Builder withCardNumber(String cardNumber) {
            this.cardNumber = cardNumber;
            return this;
        }

        public Builder withCvv(String cvv) {
            this.cvv = cvv;
            return this;
        }

        public Builder withPaymentType(String paymentType) {
            this.paymentType = paymentType;
            return this;
        }

        public Builder withCouponCode(String couponCode) {
            this.couponCode = couponCode;
            return this;
        }

        public Builder withInstallment(Integer installment) {
            this.installment = installment;
            return this;
        }

        public Builder withMonth(Integer month) {
            this.month = month;
            return this;
        }

        public Builder withYear(Integer year) {
            this.year = year;
            return this;
        }

        public Builder withForce(Boolean force) {
            this.force = force;
            return this;
        }
    }
}
