/*
 * Enumerates device platforms. Each is paired with a mixed-case name, such as "tvOS", that
 * getInternalType returns.
 */
package app.telemetry;

public enum PlatformType {
    ANDROID("Android"),
    I_OS("iOS"),
    MAC_OS("macOS"),
    TV_OS("tvOS"),
    WATCH_OS("watchOS");

    private final String internalType;

    PlatformType(String internalType) {
        this.internalType = internalType;
    }

    public final String getInternalType() {
        return internalType;
    }
}
