package signals;

import java.util.ArrayList;

/**
 * Implementations shown return a new raw list of Signal entries on each call.
 */
public interface SignalProvider {
    /**
     * Generates a signal set.
     *
     * @return A list of {@link Signal}
     * */
    public ArrayList collect();
}
