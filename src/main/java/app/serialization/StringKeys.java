package app.serialization;

import java.util.Set;

/**
 * Keys come back as a Set, so each key appears at most once.
 */
public interface StringKeys {
    /**
     * Returns all available keys.
     */
    Set<String> keys();
}
