/*
 * Request body holding one password as the caller's StringBuilder reference.
 */
package com.ixrerel.blu.android.retrofitagw.payload;

public class VerifyPassword {
    private StringBuilder password;

    public VerifyPassword(StringBuilder password) {
        this.password = password;
    }
}
