/*
 * Gives the provider's authority and its content URI base as constants. The class is static-only;
 * its private constructor blocks instances.
 */
package com.ixrerel.blu.android.providers;

/**
 * Addresses of AccountProvider. The authority must match the provider's android:authorities in
 * the manifest.
 */
public final class ProviderConfig {

    private static final String AUTHORITY = "com.ixrerel.blu.android.accountprovider";

    private ProviderConfig() {
    }

    public static String authority() {
        return AUTHORITY;
    }

    /**
     * "content://" followed by the authority, without a trailing slash.
     */
    public static String baseUri() {
        return "content://" + AUTHORITY;
    }
}
