/*
 * Holds one agreement's code and whether it was approved, both set once through the constructor.
 */
package com.ixrerel.blu.android.retrofitagw.payload.checkoutpayload;

public class Agreement {

    private String code;
    private boolean approved;

    public Agreement(String code, boolean approved) {
        this.code = code;
        this.approved = approved;
    }
}
