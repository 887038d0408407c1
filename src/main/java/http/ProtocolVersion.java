package http;

/**
 * The HTTP protocol version of a message (http.response.HttpResponse.version()).
 */
public interface ProtocolVersion {
}
