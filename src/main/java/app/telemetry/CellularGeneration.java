/*
 * Lists cellular generations. Each is tied to a lowercase wire string, such as "slow-2g", that
 * getInternalType returns.
 */
package app.telemetry;

public enum CellularGeneration {
    TYPE_2G("2g"),
    TYPE_3G("3g"),
    TYPE_4G("4g"),
    TYPE_SLOW_2G("slow-2g");

    private final String internalType;

    CellularGeneration(String internalType) {
        this.internalType = internalType;
    }

    public final String getInternalType() {
        return internalType;
    }
}
