/*
 * Builds the three kinds of download notification from one reused NotificationCompat.Builder.
 * buildProgressNotification folds the download list into a title, a progress value and an ongoing
 * flag. The completed and failed variants pass fixed values instead. All three end in build, which
 * sets every field each time, so nothing carries over from an earlier notification. Because the
 * builder is shared, calls on one instance must not overlap.
 */
package app.download;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.scheduler.Requirements;
import com.ixrerel.blu.android.R;

import java.util.List;

/**
 * The download notifications of ExoPlayer's own DownloadNotificationHelper (the same methods, texts and channel),
 * built without its Android 12+ foreground-service call: that call needs androidx.core 1.7, and the app keeps
 * androidx.core 1.6.
 */
public final class DownloadNotificationHelper {

    private final NotificationCompat.Builder builder;

    public DownloadNotificationHelper(Context context, String channelId) {
        builder = new NotificationCompat.Builder(context.getApplicationContext(), channelId);
    }

    /**
     * Downloading shows the mean progress of the running downloads (indeterminate while one is unknown); otherwise
     * removing, or why the queued ones wait (Wi-Fi, network, paused).
     */
    public Notification buildProgressNotification(Context context, int smallIcon, @Nullable PendingIntent contentIntent,
                                                  @Nullable String message, List<Download> downloads, int notMetRequirements) {
        float percentage = 0;
        int running = 0;
        boolean unknown = false, removing = false, waiting = false;
        // Works in one pass. Removing and queued states only set flags, while downloading and
        // restarting ones are counted and their percentages summed. A running download with an
        // unknown percentage adds nothing to the sum but marks the bar indeterminate.
        for (Download download : downloads) {
            if (download.state == Download.STATE_REMOVING) removing = true;
            if (download.state == Download.STATE_QUEUED) waiting = true;
            if (download.state != Download.STATE_DOWNLOADING && download.state != Download.STATE_RESTARTING) continue;
            running++;
            if (download.getPercentDownloaded() == C.PERCENTAGE_UNSET) unknown = true;
            else percentage += download.getPercentDownloaded();
        }
        // Titles are chosen in order: any running download wins, then removing, then queued. With
        // nothing queued the title is 0, meaning none. For queued downloads the Wi-Fi requirement
        // is checked before the general network one, so with both bits set the Wi-Fi text is
        // shown.
        int title = running > 0 ? R.string.exo_download_downloading : removing ? R.string.exo_download_removing
                : !waiting ? 0 : (notMetRequirements & Requirements.NETWORK_UNMETERED) != 0 ? R.string.exo_download_paused_for_wifi
                : (notMetRequirements & Requirements.NETWORK) != 0 ? R.string.exo_download_paused_for_network : R.string.exo_download_paused;
        // Progress is the mean percent of running downloads on a 0-100 bar, e.g. 40 and 70 give 55
        // after int truncation. With none running, the bar has a max of 0, which hides it. A
        // progress notification is always marked ongoing.
        return build(context, smallIcon, contentIntent, message, title, running > 0 ? 100 : 0,
                running > 0 ? (int) (percentage / running) : 0, running > 0 && unknown, true);
    }

    public Notification buildDownloadCompletedNotification(Context context, int smallIcon, @Nullable PendingIntent contentIntent, @Nullable String message) {
        // Completed and failed notifications carry no bar and are not ongoing, so the user can
        // dismiss them.
        return build(context, smallIcon, contentIntent, message, R.string.exo_download_completed, 0, 0, false, false);
    }

    public Notification buildDownloadFailedNotification(Context context, int smallIcon, @Nullable PendingIntent contentIntent, @Nullable String message) {
        return build(context, smallIcon, contentIntent, message, R.string.exo_download_failed, 0, 0, false, false);
    }

    private Notification build(Context context, int smallIcon, @Nullable PendingIntent contentIntent, @Nullable String message,
                               int title, int maxProgress, int progress, boolean indeterminate, boolean ongoing) {
        // A title of 0 leaves the title empty, a null message clears the big-text style, and the
        // timestamp is hidden.
        builder.setSmallIcon(smallIcon)
                .setContentTitle(title == 0 ? null : context.getResources().getString(title))
                .setContentIntent(contentIntent)
                .setStyle(message == null ? null : new NotificationCompat.BigTextStyle().bigText(message))
                .setProgress(maxProgress, progress, indeterminate)
                .setOngoing(ongoing)
                .setShowWhen(false);
        return builder.build();
    }
}
