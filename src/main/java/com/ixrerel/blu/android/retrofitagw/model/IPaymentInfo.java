/*
 * Lets callers read a payment entry's type, id, expiry date, names and primary flag without
 * knowing its concrete class.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import com.ixrerel.blu.android.enums.PaymentType;

public interface IPaymentInfo {
    PaymentType getPaymentType();

    String getId();

    String getExpireDate();

    String getName();

    String getTypeName();

    boolean isPrimary();
}
