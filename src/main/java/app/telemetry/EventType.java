/*
 * Enumerates telemetry event kinds. Each carries a camelCase string, for example "httpRequest",
 * that getInternalType returns for output.
 */
package app.telemetry;

public enum EventType {
    SESSION_START("sessionStart"),
    HTTP_REQUEST("httpRequest"),
    CRASH("crash"),
    CUSTOM("custom"),
    VIEW_CHANGE("viewChange");

    private final String internalType;

    EventType(String internalType) {
        this.internalType = internalType;
    }

    public final String getInternalType() {
        return internalType;
    }
}
