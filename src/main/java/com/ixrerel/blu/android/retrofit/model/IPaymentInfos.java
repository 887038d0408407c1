/*
 * Common read-only view that lets cards and phones share one list.
 */
package com.ixrerel.blu.android.retrofit.model;

public interface IPaymentInfos {
    String getName();
    String getExpireDate();
    String getInfoId();
    String getTypeName();
    boolean isPrimary();
    String getPaymentType();
}
