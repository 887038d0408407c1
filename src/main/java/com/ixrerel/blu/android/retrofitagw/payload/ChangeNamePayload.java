/*
 * Request body with the single full name given to the constructor.
 */
package com.ixrerel.blu.android.retrofitagw.payload;

public class ChangeNamePayload {
    private String fullname;

    public ChangeNamePayload(String fullname) {
        this.fullname = fullname;
    }
}
