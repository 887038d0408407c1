/*
 * Request body holding the single agreement code passed to the constructor.
 */
package com.ixrerel.blu.android.retrofitagw.payload;

public class AgreementApprovePayload {
    private String agreementCode;

    public AgreementApprovePayload(String agreementCode) {
        this.agreementCode = agreementCode;
    }
}
