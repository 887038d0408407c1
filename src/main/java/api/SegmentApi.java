package api;

/**
 * Retrofit service of the video-service host that ServiceBuilder.createSegmentApi() builds: its calls
 * go out with the caller's region, platform and segment added to every request.
 */
public interface SegmentApi {
}
