/*
 * Builds the subtitle chooser from the Cast session that is current when the dialog is created,
 * and applies the choice to the session that is current when OK is pressed. Both lookups go
 * through getRemoteMediaClient, so a missing session, client or Cast framework leaves an
 * "off"-only list or makes OK do nothing. The list handed to TrackChooserAdapter holds the text
 * tracks in media order behind the "off" entry, and selection is the row of the active one.
 */
package app.offline;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;

import java.util.ArrayList;
import java.util.List;

/**
 * Subtitle choice of the expanded Cast controller: lists the text tracks of the media playing on
 * the Cast device (with "off" first) and makes the chosen one the active track.
 */
public class ExpandedOptionsDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        RemoteMediaClient client = getRemoteMediaClient();
        List<MediaTrack> tracks = new ArrayList<>();
        int selection = 0;
        // Without a connected client or loaded media, the list keeps only the "off" entry and
        // selection stays 0.
        if (client != null && client.getMediaInfo() != null) {
            MediaInfo mediaInfo = client.getMediaInfo();
            MediaStatus status = client.getMediaStatus();
            // A missing media status means there are no active ids, so no row beyond "off" is
            // preselected.
            long[] active = status != null ? status.getActiveTrackIds() : null;
            if (mediaInfo.getMediaTracks() != null) {
                for (MediaTrack track : mediaInfo.getMediaTracks()) {
                    if (track.getType() != MediaTrack.TYPE_TEXT) continue;
                    tracks.add(track);
                    if (active != null) {
                        for (long id : active) {
                            // tracks.size() right after the add is the track's row once "off" is
                            // inserted at 0: the first text track gets 1, the second gets 2. When
                            // several active ids match text tracks, the last one wins.
                            if (id == track.getId()) selection = tracks.size();
                        }
                    }
                }
            }
        }
        // Position 0 is "subtitles off".
        tracks.add(0, new MediaTrack.Builder(-1, MediaTrack.TYPE_TEXT)
                .setName(App.getInstance().getLocalizedResources().getString(R.string.playerGuiSubtitlesOff))
                .build());

        TrackChooserAdapter adapter = new TrackChooserAdapter(requireContext(), tracks, selection);
        ListView listView = new ListView(requireContext());
        listView.setAdapter(adapter);

        return new AlertDialog.Builder(requireContext())
                .setView(listView)
                .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK),
                        (dialog, which) -> applySelection(adapter.selectedTrack()))
                .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), null)
                .create();
    }

    private void applySelection(MediaTrack track) {
        RemoteMediaClient client = getRemoteMediaClient();
        if (client == null || track == null) return;
        // The "off" entry has id -1, so choosing it sends an empty id array.
        client.setActiveMediaTracks(track.getId() < 0 ? new long[0] : new long[]{track.getId()});
    }

    @Nullable
    private RemoteMediaClient getRemoteMediaClient() {
        try {
            CastSession session = CastContext.getSharedInstance(requireContext()).getSessionManager().getCurrentCastSession();
            // A session that exists but is not connected counts as none.
            return session != null && session.isConnected() ? session.getRemoteMediaClient() : null;
        } catch (RuntimeException e) {
            // No Cast framework on this device.
            return null;
        }
    }
}
