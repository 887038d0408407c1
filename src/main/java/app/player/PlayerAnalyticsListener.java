/*
 * Keeps the current text and audio selection in four index fields. onTracksChanged rewrites them
 * from the player's Tracks and the track selector's mapped info, and the track dialog reads them
 * and may set them through the getters and setters. The dialog's onVideoSelectionChanged and
 * onAudioSelectionChanged only raise userChangePending; the next onTracksChanged clears it and
 * sends one dub-sub event with the languages then selected. The item id, title and VOD type must
 * be set before an error for them to reach the reports; unset, they are passed as null.
 */
package app.player;

import com.brivolor.exoplayer.PlayerActivity;
import com.ixrerel.blu.android.application.App;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import lorravia.statsv3.model.DubSub;
import lorravia.statsv3.model.ErrorBase;
import lorravia.statsv3.model.ExoPlayerLog;

import app.download.AnalyticsEventListener;

/**
 * The player screen's analytics listener, one per player. As an ExoPlayer AnalyticsListener it
 * reports player errors to the stats v3 player log and follows the tracks the player has selected;
 * as the track dialog's AnalyticsEventListener it gives the dialog the text ("video" in the
 * dialog's names) and audio track playing now as group and track index (-1, -1 when none), and
 * after a change made by the user it sends a stats v3 dub-sub event with the languages in use.
 */
public class PlayerAnalyticsListener implements AnalyticsListener, AnalyticsEventListener {

    /**
     * The source of the mapped track info, which turns a selected group into its index within its
     * renderer.
     */
    private final DefaultTrackSelector trackSelector;
    private String itemId;
    private String contentTitle;
    private String vodType;
    /**
     * The four indices stay -1, -1 (none) until the first onTracksChanged, and whatever the dialog
     * sets is replaced at the next one.
     */
    private int videoGroupIndex = -1;
    private int videoTrackIndex = -1;
    private int audioGroupIndex = -1;
    private int audioTrackIndex = -1;
    /**
     * Set when the user changes a track in the dialog. The player applies the change later, so
     * the dub-sub event goes out with the next track change.
     */
    private boolean userChangePending;

    /**
     * @param activity      the player screen that owns the player
     * @param trackSelector the player's track selector, whose renderer groups the indices refer to
     */
    public PlayerAnalyticsListener(PlayerActivity activity, DefaultTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public void setVodType(String vodType) {
        this.vodType = vodType;
    }

    // AnalyticsListener

    @Override
    public void onPlayerError(EventTime eventTime, PlaybackException error) {
        // The error fields go into the shared error base, which the log event then copies.
        new ErrorBase.ErrorBaseBuilder()
                .setItemId(itemId)
                .setVodType(vodType)
                .setErrorCode(error.errorCode)
                .setErrorMessage(String.valueOf(error.getMessage()))
                .setErrorCategory(error.getErrorCodeName())
                .setErrorType(error.getClass().getSimpleName())
                .setFreeRam(App.getInstance().getMemoryUsage())
                .build();
        // The log's custom data is the content title, which is null unless setContentTitle was
        // called.
        new ExoPlayerLog.Builder()
                .setCustomData(contentTitle)
                .build()
                .sendLog();
    }

    @Override
    public void onTracksChanged(EventTime eventTime, Tracks tracks) {
        // Both lookups run on every change, so a type with nothing selected resets its pair to -1,
        // -1.
        int[] text = findSelected(tracks, C.TRACK_TYPE_TEXT);
        videoGroupIndex = text[0];
        videoTrackIndex = text[1];
        int[] audio = findSelected(tracks, C.TRACK_TYPE_AUDIO);
        audioGroupIndex = audio[0];
        audioTrackIndex = audio[1];

        // The flag is cleared before sending, so each pending user change gives one event, built
        // from this change's tracks.
        if (userChangePending) {
            userChangePending = false;
            new DubSub.DubSubBuilder()
                    .setDubbing(selectedLanguage(tracks, C.TRACK_TYPE_AUDIO))
                    .setSubtitle(selectedLanguage(tracks, C.TRACK_TYPE_TEXT))
                    .build()
                    .sendDubSub();
        }
    }

    /**
     * The group index within the renderer's groups (as the track dialog lists them) and the track
     * index of the selected track of this type; -1, -1 when none is selected.
     */
    private int[] findSelected(Tracks tracks, int trackType) {
        // The mapped info is null before the selector has mapped any tracks, which gives -1, -1.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            // Only renderers of the asked type are searched; with several, the first renderer
            // holding a selected track of that type wins.
            for (int renderer = 0; renderer < mappedTrackInfo.getRendererCount(); renderer++) {
                if (mappedTrackInfo.getRendererType(renderer) != trackType) {
                    continue;
                }
                TrackGroupArray groups = mappedTrackInfo.getTrackGroups(renderer);
                for (Tracks.Group group : tracks.getGroups()) {
                    // indexOf gives C.INDEX_UNSET for a group that is not one of this renderer's
                    // groups, so groups of other renderers are skipped. Example: audio groups A
                    // and B are mapped to renderer 1 as 0 and 1, and B's track 2 is selected, so
                    // the result is {1, 2}.
                    int groupIndex = groups.indexOf(group.getMediaTrackGroup());
                    if (group.getType() != trackType || groupIndex == C.INDEX_UNSET) {
                        continue;
                    }
                    for (int track = 0; track < group.length; track++) {
                        if (group.isTrackSelected(track)) {
                            return new int[]{groupIndex, track};
                        }
                    }
                }
            }
        }
        return new int[]{-1, -1};
    }

    /**
     * The language of the selected track of this type, or null when none is selected.
     */
    private static String selectedLanguage(Tracks tracks, int trackType) {
        // Unlike findSelected, this ignores renderers and takes the first selected track of the
        // type across all groups.
        for (Tracks.Group group : tracks.getGroups()) {
            if (group.getType() != trackType) {
                continue;
            }
            for (int track = 0; track < group.length; track++) {
                if (group.isTrackSelected(track)) {
                    // The format's language may itself be null when the track declares none.
                    return group.getTrackFormat(track).language;
                }
            }
        }
        return null;
    }

    // AnalyticsEventListener

    @Override
    public int getVideoGroupIndex() {
        return videoGroupIndex;
    }

    @Override
    public int getVideoTrackIndex() {
        return videoTrackIndex;
    }

    @Override
    public void setVideoGroupIndex(int groupIndex) {
        // The value lasts only until the next onTracksChanged recomputes it.
        this.videoGroupIndex = groupIndex;
    }

    @Override
    public void setVideoTrackIndex(int trackIndex) {
        this.videoTrackIndex = trackIndex;
    }

    @Override
    public int getAudioGroupIndex() {
        return audioGroupIndex;
    }

    @Override
    public int getAudioTrackIndex() {
        return audioTrackIndex;
    }

    @Override
    public void onVideoSelectionChanged(boolean byUser) {
        // The OR keeps an earlier user change pending: a later call with byUser false does not
        // clear it, and only onTracksChanged does.
        userChangePending |= byUser;
    }

    @Override
    public void onAudioSelectionChanged(boolean byUser) {
        userChangePending |= byUser;
    }
}
