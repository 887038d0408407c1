/*
 * Names three network kinds, each mapped to a lowercase string that getInternalType exposes.
 */
package app.telemetry;

public enum NetworkType {
    ETHERNET("ethernet"),
    WIFI("wifi"),
    CELLULAR("cellular");

    private final String internalType;

    NetworkType(String internalType) {
        this.internalType = internalType;
    }

    public final String getInternalType() {
        return internalType;
    }
}
