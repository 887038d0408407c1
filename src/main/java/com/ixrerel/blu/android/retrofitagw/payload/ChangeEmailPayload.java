/*
 * Request body carrying a new email and the password, both kept as the caller's StringBuilder
 * references.
 */
package com.ixrerel.blu.android.retrofitagw.payload;

public class ChangeEmailPayload {
    private StringBuilder email;
    private StringBuilder password;

    public ChangeEmailPayload(StringBuilder email, StringBuilder password) {
        this.email = email;
        this.password = password;
    }
}
