/*
 * Stand-in for the Discretix VODX player interface (com.discretix.vodx), which Maven Central does
 * not serve: the VisualOn-based DRM player the old playback screen drives.
 */
package com.discretix.vodx;

import android.view.SurfaceView;

import com.visualon.OSMPPlayer.VOCommonPlayerListener;
import com.visualon.OSMPPlayer.VOOSMPAssetIndex;
import com.visualon.OSMPPlayer.VOOSMPAssetProperty;
import com.visualon.OSMPPlayer.VOOSMPInitParam;
import com.visualon.OSMPPlayer.VOOSMPOpenParam;
import com.visualon.OSMPPlayer.VOOSMPType;

public interface VODXPlayer {
    VOOSMPType.VO_OSMP_RETURN_CODE init(VOOSMPType.VO_OSMP_PLAYER_ENGINE engine, VOOSMPInitParam param);

    VOOSMPType.VO_OSMP_RETURN_CODE setLicenseFilePath(String path);

    void setView(SurfaceView view);

    void setViewSize(int width, int height);

    void setVideoAspectRatio(VOOSMPType.VO_OSMP_ASPECT_RATIO ratio);

    void setOnEventListener(VOCommonPlayerListener listener);

    VOOSMPType.VO_OSMP_RETURN_CODE open(String url, VOOSMPType.VO_OSMP_SRC_FLAG flag,
                                        VOOSMPType.VO_OSMP_SRC_FORMAT format, VOOSMPOpenParam param);

    void start();

    void pause();

    void stop();

    void close();

    void destroy();

    void resume(SurfaceView view);

    boolean canBePaused();

    VOOSMPType.VO_OSMP_STATUS getPlayerStatus();

    void setSurfaceChangeFinished();

    void setPosition(long position);

    long getPosition();

    long getMinPosition();

    long getMaxPosition();

    long getDuration();

    boolean isLiveStreaming();

    int getAudioCount();

    int getVideoCount();

    VOOSMPAssetProperty getAudioProperty(int index);

    void selectAudio(int index);

    void commitSelection();

    VOOSMPAssetIndex getPlayingAsset();
}
