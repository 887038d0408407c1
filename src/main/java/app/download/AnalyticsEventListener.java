/*
 * Contract between a track-selection dialog and its host. The getters report the remembered video
 * and audio group and track indexes, and the setters store a new video choice. The two callbacks
 * report a changed selection and whether the user made it.
 */
package app.download;

/**
 * Receives the track choices made in TrackSelectionDialog and remembers the video/audio track
 * picked last (-1, -1 when none), so that the dialog can show it again.
 */
public interface AnalyticsEventListener {

    int getVideoGroupIndex();

    int getVideoTrackIndex();

    void setVideoGroupIndex(int groupIndex);

    void setVideoTrackIndex(int trackIndex);

    int getAudioGroupIndex();

    int getAudioTrackIndex();

    void onVideoSelectionChanged(boolean byUser);

    void onAudioSelectionChanged(boolean byUser);
}
