/*
 * Stand-in for the Discretix VODX player (com.discretix.vodx.VODXPlayerImpl), which Maven Central
 * does not serve. The native VisualOn/Discretix engine is not available on this host: init, the
 * licence file and open all answer VO_OSMP_ERR_UNKNOWN, so the caller reports a playback failure;
 * the other calls do nothing and describe an empty, stopped player with no tracks.
 */
package com.discretix.vodx;

import android.view.SurfaceView;

import com.visualon.OSMPPlayer.VOCommonPlayerListener;
import com.visualon.OSMPPlayer.VOOSMPAssetIndex;
import com.visualon.OSMPPlayer.VOOSMPAssetProperty;
import com.visualon.OSMPPlayer.VOOSMPInitParam;
import com.visualon.OSMPPlayer.VOOSMPOpenParam;
import com.visualon.OSMPPlayer.VOOSMPType;

/**
 * Every answer here is fixed: unlike the real player, whose position, duration, status and tracks
 * come from its native engine, this stub reports a stopped, empty player whatever was called
 * before.
 */
public class VODXPlayerImpl implements VODXPlayer {
    private static final VOOSMPAssetProperty NO_PROPERTIES = new VOOSMPAssetProperty() {
        @Override
        public int getPropertyCount() {
            return 0;
        }

        @Override
        public String getKey(int index) {
            return "";
        }

        @Override
        public Object getValue(int index) {
            return "";
        }
    };

    /**
     * This stub keeps the listener only until destroy and never calls it, so the app gets none of
     * the playback events a real player would send.
     */
    private VOCommonPlayerListener listener;

    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE init(VOOSMPType.VO_OSMP_PLAYER_ENGINE engine, VOOSMPInitParam param) {
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNKNOWN;
    }

    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE setLicenseFilePath(String path) {
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNKNOWN;
    }

    @Override
    public void setView(SurfaceView view) {
    }

    @Override
    public void setViewSize(int width, int height) {
    }

    @Override
    public void setVideoAspectRatio(VOOSMPType.VO_OSMP_ASPECT_RATIO ratio) {
    }

    @Override
    public void setOnEventListener(VOCommonPlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE open(String url, VOOSMPType.VO_OSMP_SRC_FLAG flag,
                                               VOOSMPType.VO_OSMP_SRC_FORMAT format, VOOSMPOpenParam param) {
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNKNOWN;
    }

    @Override
    public void start() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void close() {
    }

    @Override
    public void destroy() {
        listener = null;
    }

    @Override
    public void resume(SurfaceView view) {
    }

    @Override
    public boolean canBePaused() {
        return false;
    }

    @Override
    public VOOSMPType.VO_OSMP_STATUS getPlayerStatus() {
        return VOOSMPType.VO_OSMP_STATUS.VO_OSMP_STATUS_STOPPED;
    }

    @Override
    public void setSurfaceChangeFinished() {
    }

    @Override
    public void setPosition(long position) {
    }

    @Override
    public long getPosition() {
        return 0;
    }

    @Override
    public long getMinPosition() {
        return 0;
    }

    @Override
    public long getMaxPosition() {
        return 0;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public boolean isLiveStreaming() {
        return false;
    }

    @Override
    public int getAudioCount() {
        return 0;
    }

    @Override
    public int getVideoCount() {
        return 0;
    }

    @Override
    public VOOSMPAssetProperty getAudioProperty(int index) {
        return NO_PROPERTIES;
    }

    @Override
    public void selectAudio(int index) {
    }

    @Override
    public void commitSelection() {
    }

    @Override
    public VOOSMPAssetIndex getPlayingAsset() {
        return () -> 0;
    }
}
