/*
 * Stand-in for the Mux data SDK's ExoPlayer monitor (not served by Maven Central; the app's code
 * named it com.mux.stats.sdk.muxstats.a). Holds what the player screen tells it about the player,
 * the screen, the stream and the video until release; nothing is measured or sent.
 */
package com.mux.stats.sdk.muxstats;

import android.content.Context;
import android.view.View;

import com.google.android.exoplayer2.ExoPlayer;
import com.mux.stats.sdk.core.model.MuxPlayerData;
import com.mux.stats.sdk.core.model.MuxVideoData;

public class MuxStatsExoPlayer {
    private ExoPlayer player;
    private final String playerName;
    private final MuxPlayerData playerData;
    private MuxVideoData videoData;
    private View playerView;
    private int screenWidth;
    private int screenHeight;
    private int streamType;
    private boolean released;

    public MuxStatsExoPlayer(Context context, ExoPlayer player, String playerName,
                             MuxPlayerData playerData, MuxVideoData videoData) {
        // Mux's monitor would register for this player's events and report them; this stub only
        // keeps the reference.
        this.player = player;
        this.playerName = playerName;
        this.playerData = playerData;
        this.videoData = videoData;
    }

    public void setScreenSize(int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height;
    }

    public void setPlayerView(View view) {
        this.playerView = view;
    }

    /** The stream's content type, one of ExoPlayer's C.TYPE_* values. */
    public void setStreamType(int type) {
        this.streamType = type;
    }

    /** A new video starts on the same monitor. */
    public void videoChange(MuxVideoData videoData) {
        this.videoData = videoData;
    }

    /** Lets go of the player and the view; the monitor is not used again. */
    public void release() {
        released = true;
        player = null;
        playerView = null;
    }
}
