package api;

/**
 * Retrofit service of the video-service host that ServiceBuilder.createDefaultApi() builds: its calls
 * go out without extra query parameters.
 */
public interface DefaultApi {
}
