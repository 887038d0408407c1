/*
 * Provides one unique Object instance that callers can compare by identity as a marker value.
 */
package app.serialization;

public final class SentinelHolder {
    private static final Object SENTINEL = new Object();

    public static final Object getSentinel() {
        return SENTINEL;
    }
}
