/*
 * Stand-in for the monitoring SDK's HttpURLConnection instrumentation hooks (the network-request
 * tracking that the monitoring agent weaves around connections; not served by Maven Central).
 * Keeps the number of connections opened and not yet closed; nothing is monitored or reported.
 */
package instrumentation;

import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.concurrent.atomic.AtomicInteger;

public final class ConnectionInstrumentation {
    private static final AtomicInteger openConnections = new AtomicInteger();

    private ConnectionInstrumentation() {
    }

    public static void onConnectionOpened(URLConnection connection) {
        if (connection != null) {
            openConnections.incrementAndGet();
        }
    }

    public static void onConnectionClosing(HttpURLConnection connection) {
        if (connection != null) {
            openConnections.decrementAndGet();
        }
    }

    public static int getOpenConnectionCount() {
        return openConnections.get();
    }
}
