/*
 * Stand-in for the Mux data SDK's video data (not served by Maven Central; the app's code imported
 * it as unnamed.MuxVideoData): what is being watched.
 */
package com.mux.stats.sdk.core.model;

public class MuxVideoData {
    private String videoId;
    private String contentUrl;
    private String containerUrl;
    private String contentType;
    private String streamType;
    private boolean isLive;

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setContainerUrl(String containerUrl) {
        this.containerUrl = containerUrl;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }

    public void setIsLive(boolean isLive) {
        this.isLive = isLive;
    }
}
