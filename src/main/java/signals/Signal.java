/*
 * Holds one collected signal as a fixed name paired with an arbitrary value.
 */
package signals;

public final class Signal {
    public final String name;
    public final Object value;

    public Signal(final String name, final Object value) {
        this.name = name;
        this.value = value;
    }
}
