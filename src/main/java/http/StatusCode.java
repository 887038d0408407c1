package http;

/**
 * The status of a response (http.response.HttpResponse.status()); its toString is what
 * HttpResponse.toString shows.
 */
public interface StatusCode {
}
