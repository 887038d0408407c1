/*
 * Request body with one boolean status fixed at construction.
 */
package com.ixrerel.blu.android.retrofitagw.payload;

public class ParentalControlPayload {
    private boolean status;

    public ParentalControlPayload(boolean status) {
        this.status = status;
    }
}
