/*
 * Applies one set of timeouts and turns off caching on a URLConnection. It is a static helper with
 * no state.
 */
package network;

import java.net.URLConnection;

/**
 * Common settings for the plain URLConnection requests of the LorraVia libraries. Call prepare()
 * before any request property is set, because the settings must be in place before the
 * connection is opened.
 */
public class ConnectionSetup {

    /**
     * Same limits as the gateway client: 20 seconds to connect and 20 seconds per read.
     */
    private static final int TIMEOUT_MILLIS = 20 * 1000;

    private ConnectionSetup() {
    }

    public static void prepare(URLConnection connection) {
        // Both timeouts apply per phase, so a slow request may wait 20 s to connect and then up to
        // 20 s for each stalled read.
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        connection.setUseCaches(false);
    }
}
