/*
 * Request body pairing the old and new password, each kept as the caller's StringBuilder reference
 * rather than a copy.
 */
package com.ixrerel.blu.android.retrofitagw.payload;

public class ChangePasswordPayload {
    private StringBuilder oldPassword;
    private StringBuilder password;

    public ChangePasswordPayload(StringBuilder oldPassword, StringBuilder password) {
        this.oldPassword = oldPassword;
        this.password = password;
    }

}
