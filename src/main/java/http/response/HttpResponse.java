package http.response;

import config.ConfigHolder;
import kotlinx.coroutines.CoroutineScope;
import date.Timestamp;
import http.ProtocolVersion;
import http.ScopeOwner;
import http.StatusCode;
import io.ktor.utils.io.ByteReadChannel;

/**
 * Accessors for one received response. The body is read from the channel returned by content.
 */
public abstract class HttpResponse implements ScopeOwner, CoroutineScope {
    /**
     * A call this message belongs to.
     */
    public abstract ConfigHolder call();

    /**
     * Status of the response.
     */
    public abstract StatusCode status();

    public abstract Timestamp requestTime();
    /**
     * HTTP protocol version.
     */
    public abstract ProtocolVersion version();

    /**
     * Returns the body of the response.
     */
    public abstract ByteReadChannel content();


    public abstract Timestamp responseTime();

    /**
     * Produces text such as "HttpResponse[<request url>, <status>]".
     */
    @Override
    public String toString() {
        return "HttpResponse[" + ResponseExtensions.request(this).getUrl() + ", " +
                status() + "]";
    }

}
