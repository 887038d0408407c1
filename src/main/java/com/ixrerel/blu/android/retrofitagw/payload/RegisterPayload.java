/*
 * Request body for account registration, assembled through a chained Builder and created by build.
 * name and agreement are Strings, while email and password are StringBuilder references passed
 * from the caller to the builder and then to the payload without copying. Later edits to those
 * buffers therefore show up in the payload.
 */
package com.ixrerel.blu.android.retrofitagw.payload;

public class RegisterPayload {
    private String name;
    private StringBuilder email;
    private StringBuilder password;
    private boolean communicationPermissions;
    private String agreement;

    private RegisterPayload(Builder builder) {
        name = builder.name;
        email = builder.email;
        password = builder.password;
        // A primitive, so it is false unless communicationPermissions(true) was called on the
        // builder.
        communicationPermissions = builder.communicationPermissions;
        agreement = builder.agreement;
    }

    public static class Builder {
        private String name;
        private StringBuilder email;
        private StringBuilder password;
        private boolean communicationPermissions;
        private String agreement;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder email(StringBuilder email) {
            this.email = email;
            return this;
        }

        public Builder password(StringBuilder password) {
            this.password = password;
            return this;
        }

        public Builder communicationPermissions(boolean communicationPermissions) {
            this.communicationPermissions = communicationPermissions;
            return this;
        }

        public Builder agreement(String agreement) {
            this.agreement = agreement;
            return this;
        }

        /**
         * No value is required: anything not set stays null, or false for
         * communicationPermissions.
         */
        public RegisterPayload build() {
            return new RegisterPayload(this);
        }
    }
}
