/*
 * Payment methods with their JSON names, a way to pass one through an Intent by ordinal, and a
 * mapping to a separate set of AGW request strings.
 */
package com.ixrerel.blu.android.enums;

import android.content.Intent;

import com.google.gson.annotations.SerializedName;

public enum PaymentType {

    @SerializedName(PaymentType.P_NONE)
    NONE(PaymentType.P_NONE),
    @SerializedName(PaymentType.P_CC)
    CC(PaymentType.P_CC),
    @SerializedName(PaymentType.P_MOBILE)
    MOBILE(PaymentType.P_MOBILE),
    @SerializedName(PaymentType.P_IAP)
    IAP(PaymentType.P_IAP),
    @SerializedName(PaymentType.P_COUPON)
    COUPON(PaymentType.P_COUPON),
    @SerializedName(PaymentType.P_SUB_DEBIT_CARD)
    DEBIT_CARD(PaymentType.P_SUB_DEBIT_CARD);

    private String value;

    PaymentType(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * The ordinal is stored under the class name key, so the code that writes the extra and the
     * code that reads it must see the same constant order.
     */
    public void attachTo(Intent intent) {
        intent.putExtra(name, ordinal());
    }

    public static PaymentType detachFrom(Intent intent) {
        if (!intent.hasExtra(name)) {
            return null;
        }
        // Returns null when the extra was never attached; otherwise the stored ordinal indexes
        // values().
        return values()[intent.getIntExtra(name, -1)];
    }


    public String getAgwRequestValue() {
        // Only CC, MOBILE and COUPON have AGW strings; for example, CC gives "CREDIT_CARD". NONE,
        // IAP and DEBIT_CARD all return null.
        switch (this) {
            case CC:
                return AGW_CC;
            case MOBILE:
                return AGW_MOBILE;
            case COUPON:
                return AGW_COUPON;
            default:
                return null;
        }
    }

    private static final String name = PaymentType.class.getName();

    private static final String P_COUPON = "coupon";

    private static final String P_NONE = "none";
    private static final String P_CC = "creditCard";
    private static final String AGW_CC = "CREDIT_CARD";
    private static final String P_MOBILE = "mobilePayment";
    private static final String AGW_MOBILE = "MOBILE_PAYMENT";
    private static final String P_IAP = "inAppPurchase";
    private static final String AGW_COUPON = "COUPON";
    private static final String P_SUB_DEBIT_CARD = "debitCard";
}
