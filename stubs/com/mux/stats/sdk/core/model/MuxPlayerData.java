/*
 * Stand-in for the Mux data SDK's player/customer data (not served by Maven Central; the app's code
 * imported it as unnamed.MuxPlayerData): who is watching with which player.
 */
package com.mux.stats.sdk.core.model;

public class MuxPlayerData {
    private String environmentKey;
    private String playerName;
    private String playerVersion;
    private String subPropertyId;
    private String viewerUserId;

    public void setEnvironmentKey(String environmentKey) {
        this.environmentKey = environmentKey;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public void setPlayerVersion(String playerVersion) {
        this.playerVersion = playerVersion;
    }

    public void setSubPropertyId(String subPropertyId) {
        this.subPropertyId = subPropertyId;
    }

    public void setViewerUserId(String viewerUserId) {
        this.viewerUserId = viewerUserId;
    }
}
