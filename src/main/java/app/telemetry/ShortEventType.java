/*
 * Single-entry enum that gives the crash event the one-letter code "c".
 */
package app.telemetry;

public enum ShortEventType {
    CRASH("c");

    private final String internalType;

    ShortEventType(String internalType) {
        this.internalType = internalType;
    }

    public final String getInternalType() {
        return internalType;
    }
}
