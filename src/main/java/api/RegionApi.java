package api;

/**
 * Retrofit service of the video-service host that ServiceBuilder.createRegionApi() builds: its calls
 * go out with the caller's region added to every request (region=).
 */
public interface RegionApi {
}
