/*
 * Request body for a checkout, holding a coupon code, product type, content id, product duration,
 * nested payment info and a list of agreements. It is assembled through the fluent Builder. A
 * field whose with-method is never called stays null, and the object offers no accessors after
 * build.
 */
package com.ixrerel.blu.android.retrofitagw.payload.checkoutpayload;

import com.ixrerel.blu.android.enums.SPeriodType;

import java.util.List;

public class CheckoutPayload {
    private String couponCode;
    private String productType;
    private String contentId;
    private PaymentInfoPayload paymentInfo;
    private SPeriodType productDuration;
    private List<Agreement> agreements;

    private CheckoutPayload(Builder builder) {
        this.couponCode = builder.couponCode;
        this.productType = builder.productType;
        this.contentId = builder.contentId;
        this.paymentInfo = builder.paymentInfo;
        this.productDuration = builder.productDuration;
        // The agreements list is shared by reference with the caller, so adding to or clearing
        // that list after build changes this payload too.
        this.agreements = builder.agreements;
    }

    public static final class Builder {
        private String couponCode;
        private String productType;
        private String contentId;
        private PaymentInfoPayload paymentInfo;
        private SPeriodType productDuration;
        private List<Agreement> agreements;

        public Builder()
        {
        }

        /**
         * build does no validation and can be called repeatedly, each call producing a new payload
         * from the builder's values at that moment.
         */
        public CheckoutPayload build()
        {
            return new CheckoutPayload(this);
        }

        public Builder withCouponCode(String code)
        {
            this.couponCode = code;
            return this;
        }

        public Builder withProductType(String productId)
        {
            this.productType = productId;
            return this;
        }

        public Builder withContentId(String contentId)
        {
            this.contentId = contentId;
            return this;
        }

        public Builder withPaymentInfo(PaymentInfoPayload paymentInfo)
        {
            this.paymentInfo = paymentInfo;
            return this;
        }

        public Builder withProductDuration(SPeriodType productDuration)
        {
            this.productDuration = productDuration;
            return this;
        }

        public Builder withAgreements(List<Agreement> agreements)
        {
            this.agreements = agreements;
            return this;
        }
    }
}
