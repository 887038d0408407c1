/*
 * Request body for a social-provider login, assembled through a chained Builder. The name and
 * email setters wrap non-null strings in new StringBuilders, code is kept as a String, and
 * platform holds the SocialProviderType. build copies all six builder fields into the payload
 * once.
 */
package com.ixrerel.blu.android.retrofitagw.payload;

import com.ixrerel.blu.android.managers.sociallogin.SocialProviderType;

public class SocialLoginPayload {
    private StringBuilder firstName;
    private StringBuilder lastName;
    private StringBuilder email;
    private String code;
    private SocialProviderType platform;
    private StringBuilder agreement;

    private SocialLoginPayload(Builder builder) {
        firstName = builder.firstName;
        lastName = builder.lastName;
        email = builder.email;
        code = builder.code;
        platform = builder.platform;
        agreement = builder.agreement;
    }

    public static class Builder {
        private StringBuilder firstName;
        private StringBuilder lastName;
        private StringBuilder email;
        private String code;
        private SocialProviderType platform;
        private StringBuilder agreement;

        public Builder setFirstName(String str) {
            // The null check matters because new StringBuilder(null) throws NullPointerException;
            // with it, a null name simply leaves the field null.
            if (str != null) {
                firstName = new StringBuilder(str);
            }
            return this;
        }

        public Builder setLastName(String str) {
            if (str != null) {
                lastName = new StringBuilder(str);
            }
            return this;
        }

        public Builder setEmail(String str) {
            if (str != null) {
                email = new StringBuilder(str);
            }
            return this;
        }

        public Builder setCode(String str) {
            // Stored as given, so null is accepted and kept.
            code = str;
            return this;
        }

        public Builder setPlatform(SocialProviderType socialProviderType) {
            platform = socialProviderType;
            return this;
        }

        public Builder setAgreement(String str) {
            // Unlike the name and email setters, a null str here throws NullPointerException from
            // the StringBuilder constructor, so callers must pass a value.
            agreement = new StringBuilder(str);
            return this;
        }

        /**
         * Fields whose setters were never called, or got null where a guard exists, stay null in
         * the payload.
         */
        public SocialLoginPayload build() {
            return new SocialLoginPayload(this);
        }
    }
}
