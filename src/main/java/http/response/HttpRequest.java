/*
 * A request as seen from its response, reduced to its URL.
 */
package http.response;

/**
 * The request a response answers, as ResponseExtensions.request returns it.
 */
public interface HttpRequest {
    String getUrl();
}
