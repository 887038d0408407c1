/*
 * Connects the media library's download manager to the app's offline content store. Each download
 * state change is written into the matching OfflineDatabase row, reported to the backend through
 * AgwApi, and passed to per-content callbacks registered by content id. Starting a download runs
 * showQualityDialog, then QualityDialog.prepareDownload, then onPrepared, where tracks are scanned
 * and SD or HD is chosen (automatically when a preferred quality is saved). Next come
 * startDownloadWithSelection, which does the storage check and backend report, and startDownload,
 * which either saves clear content directly or first fetches an offline license through
 * LicenseDownloadTask. Each new QualityDialog replaces the shared selectedOverrides list and each
 * prepareLicenseHelper call replaces offlineLicenseHelper, while progress runnables and lastStates
 * are keyed by download request id and run on the main looper.
 */
package app.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.SwitchCompat;

import com.brivolor.exoplayer.services.ContentDownloadService;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.model.Content;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
import com.ixrerel.blu.android.utils.UiHelper;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.OfflineLicenseHelper;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadCursor;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.offline.DownloadIndex;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import app.api.AgwApi;
import app.base.BaseActivity;
import app.core.LocaleHelper;
import app.offline2.OfflineDatabase;
import app.player.TrackSelectionDialog;

import codec.StringCodec;

import managers.AnalyticsTracker;
import managers.SessionManager2;

/**
 * Tracks media that has been downloaded.
 */
public class DownloadTracker implements DownloadManager.Listener {

    /**
     * Used for DownloadService intents, toasts and default track-selection parameters, so it must
     * outlive every dialog and download started here.
     */
    private final Context context;
    private final DataSource.Factory dataSourceFactory;
    private final DownloadIndex downloadIndex;
    /**
     * One callback per content id; registering again for the same id replaces the earlier
     * callback, and ids without an entry get no notifications.
     */
    private final HashMap<String, DownloadCallback> downloadCallbacks;
    private final HashMap<String, RemovalCallback> removalCallbacks;
    /**
     * Filled only by loadExistingDownloads at construction, keyed by each download's request URI.
     */
    private final HashMap<Uri, Download> downloadsByUri;
    /**
     * Built per dialog: non-video group overrides are added during onPrepared, then the chosen
     * video override is appended last, which startDownloadWithSelection relies on when it reads
     * the final element.
     */
    private ArrayList<TrackSelectionOverride> selectedOverrides;
    /**
     * Replaced on every prepareLicenseHelper call; releaseLicense uses it directly and
     * startDownload hands the current instance to LicenseDownloadTask.
     */
    private OfflineLicenseHelper offlineLicenseHelper;
    /**
     * Main-looper handler, so progress runnables save rows and fire callbacks on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by download request id; stopped entries are overwritten with null rather than removed,
     * so readers must null-check.
     */
    private final HashMap<String, Runnable> progressRunnables = new HashMap<>();
    /**
     * Last state seen per request id, written at the end of onDownloadChanged; it lets a repeated
     * DOWNLOADING event be recognised so a second progress runnable is not started.
     */
    private final HashMap<String, Integer> lastStates = new HashMap<>();
    private LicenseDownloadTask licenseTask;


    /**
     * Registers as a listener before reading the index, then loads the existing downloads
     * synchronously on the calling thread.
     */
    public DownloadTracker(Context context, DataSource.Factory dataSourceFactory, DownloadManager downloadManager) {
        this.context = context;
        this.dataSourceFactory = dataSourceFactory;
        downloadCallbacks = new HashMap<>();
        removalCallbacks = new HashMap<>();
        downloadsByUri = new HashMap<>();
        downloadIndex = downloadManager.getDownloadIndex();
        downloadManager.addListener(this);
        loadExistingDownloads();
    }

    /**
     * Events for one content id, fired from onDownloadChanged and from QualityDialog's preparation
     * and license steps.
     */
    public interface DownloadCallback {
        void onQueued();

        void onStarted();

        void onProgress(float progress);

        /**
         * Receives the cause of a failed download's exception, which can be null when that
         * exception has no cause.
         */
        void onFailure2(Throwable error);

        /**
         * Receives the DRM session exception when the offline license fetch fails.
         */
        void onError(Exception error);

        void onCompleted();

        /**
         * Fired once the backend has accepted the queued status, before any license fetch or
         * download request is sent.
         */
        void onPaused();

        /**
         * Fired when DownloadHelper preparation fails, so no dialog or download follows.
         */
        void onPrepareFailed(IOException ex);
    }

    /**
     * Removal events: onRemoving fires on STATE_REMOVING, and onRemoved only after the backend
     * accepts the deleted status.
     */
    public interface RemovalCallback {
        void onRemoving();

        void onRemoved();
    }

    @Override
    public void onInitialized(DownloadManager downloadManager) {
    }

    @Override
    public void onIdle(DownloadManager downloadManager) {
    }

    /**
     * Skips every download whose request URI has no stored content row; for the others it reports
     * the state, saves the task id and runs the branch for the new state.
     */
    @Override
    public void onDownloadChanged(DownloadManager downloadManager, Download download, @Nullable Exception ex) {
        Uri uri = download.request.uri;
        // Lookup is by the request URI string, so a download whose URI matches no row is ignored
        // entirely, including the lastStates update at the end.
        Content content = OfflineDatabase.getInstance().getContentByUri(uri.toString());
        if (content == null) return;

        // Each state change is reported by name; when the report fails with any code other than
        // the two listed, queueDownload runs for the content, which releases its license and
        // removes the existing download.
        reportDownloadState(content, UiHelper.downloadStatusName(download.state), new BaseCallbackAgw<Void>() {
            @Override
            public void onFailure(BaseResponseAgw response) {
                if (!"ERROR.UNEXPECTED".equals(response.getCode()) && !"ERROR.NO_CONNECTION".equals(response.getCode())) {
                    queueDownload(content);
                }
            }

            @Override
            public void onSuccess(Void o) {
            }
        });
        // Stores the request id so queueDownload can later find and clear this task; the completed
        // branch resets it to null.
        content.setOfflineDownloadingTaskStateId(download.request.id);
        OfflineDatabase.getInstance().saveContent(content);

        if (download.state == Download.STATE_QUEUED) {
            notifyQueued(content.getId());
        }
        if (download.state == Download.STATE_DOWNLOADING) {
            // A second DOWNLOADING event in a row returns here, so only one progress runnable is
            // started per stretch of downloading; containsKey guards the unboxing of get.
            if (lastStates.containsKey(download.request.id) && lastStates.get(download.request.id) == Download.STATE_DOWNLOADING)
                return;

            notifyStarted(content.getId());

            // Add a runnable to periodically update progress
            Runnable progressRunnable = new Runnable() {
                @Override
                public void run() {

                    // Without a network connection the runnable stops rescheduling itself; a later
                    // DOWNLOADING event that follows another state starts a new one.
                    if (!App.getInstance().isNetworkConnected()) {
                        mainHandler.removeCallbacks(this);
                        return;
                    }

                    // Values come from the Download object passed to this call.
                    content.setOfflineDownloadPercentage(download.getPercentDownloaded());

                    // Remaining bytes are the stored expected size minus bytes fetched, for
                    // example 800000000 − 300000000 = 500000000; the next line clamps a negative
                    // result to 0 when more was fetched than expected.
                    long remaining = content.getOfflineStorageSize() - download.getBytesDownloaded();

                    content.setOfflineRemainingDownloadBytes(Math.max(0, remaining));
                    OfflineDatabase.getInstance().saveContent(content);
                    notifyProgress(content.getId(), download.getPercentDownloaded());

                    // Reschedules itself every 1000 ms until removeCallbacks is called for it or
                    // the network check stops it.
                    mainHandler.postDelayed(this, 1000);
                }
            };
            progressRunnables.put(download.request.id, progressRunnable);
            // Start updating progress immediately and every second
            mainHandler.post(progressRunnable);
        }
        if (download.state == Download.STATE_COMPLETED) {

            // Analytics get the success label and the display title built by getDisplayTitle.
            AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.action_download), App.getInstance().getString(R.string.success), getDisplayTitle(content), null);

            // Clearing the task id and setting 100 percent and 0 remaining bytes marks the row as
            // finished.
            content.setOfflineDownloadingTaskStateId(null);
            content.setOfflineDownloadPercentage(100);
            content.setOfflineRemainingDownloadBytes(0);
            OfflineDatabase.getInstance().saveContent(content);
            notifyCompleted(content.getId());

            // Stop progress updates
            Runnable progressRunnable = progressRunnables.get(download.request.id);
            if (progressRunnable != null) {
                mainHandler.removeCallbacks(progressRunnable);
                // Stores null instead of removing the key; every reader checks for null before
                // removing callbacks.
                progressRunnables.put(download.request.id, null);
            }
        }

        if (download.state == Download.STATE_FAILED) {

            // Uses the message of the exception's cause, or "Unknown error" when either the
            // exception or its cause is null.
            String failureReason = ex != null && ex.getCause() != null
                    ? ex.getCause().getMessage()
                    : "Unknown error";


            AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.action_download), App.getInstance().getString(R.string.failed) + " - " + failureReason, getDisplayTitle(content), null);

            // Stop progress updates
            Runnable progressRunnable = progressRunnables.get(download.request.id);
            if (progressRunnable != null) {
                mainHandler.removeCallbacks(progressRunnable);
                progressRunnables.put(download.request.id, null);
            }
            notifyFailed(content.getId(), ex != null ? ex.getCause() : new Throwable("Unknown error"));
            // Removing the failed download moves it to STATE_REMOVING, so the content then goes
            // through the deletion branch below.
            DownloadService.sendRemoveDownload(context, ContentDownloadService.class, download.request.id, false);
        }
        if (download.state == Download.STATE_REMOVING) {
            notifyRemoving(content.getId());
            // The local row is deleted only after the backend accepts the deleted status; on
            // failure the row and the removal listener stay in place.
            reportDownloadState(content, "DELETED", new BaseCallbackAgw<Void>() {
                @Override
                public void onSuccess(Void o) {

                    notifyRemoved(content.getId());
                    // The listener is removed after onRemoved fires, so a later removal of the
                    // same id needs a new registration.
                    unregisterRemovalListener(content.getId());

                    Runnable progressRunnable = progressRunnables.get(download.request.id);
                    if (progressRunnable != null) {
                        mainHandler.removeCallbacks(progressRunnable);
                        progressRunnables.put(download.request.id, null);
                    }

                    OfflineDatabase.getInstance().deleteContent(content.getId());

                }

                @Override
                public void onFailure(BaseResponseAgw response) {

                }
            });

        }

        // Recorded last, so the DOWNLOADING check above always compares against the previous
        // event's state.
        lastStates.put(download.request.id, download.state);
    }

    /**
     * For episodes, builds "series prefix+season prefix+episode" in the app's language locale;
     * with prefixes "S" and "E", series "Foo", season 2 and episode 5 give "Foo S2 E5". Other
     * types use the plain title.
     */
    private String getDisplayTitle(Content content) {
        return content.getContentType().equals("Episode")
                ? String.format(new Locale(LocaleHelper.getInstance()
                .getLanguageCode()), "%s %s%d %s%d", content.getSeriesTitle(),
            App.getInstance().getLocalizedResources().getString(R.string.shorteningSeason),
            content.getSeasonNumber(), App.getInstance().getLocalizedResources()
                .getString(R.string.shorteningEpisode), content.getEpisodeNumber())
                : content.getTitle();
    }

    /**
     * Acts only when the content is stored: its offline license is released on a background
     * thread, the stored download task is cleared, and the service is asked to remove the download
     * whose request id equals the content id.
     */
    public void queueDownload(Content downloadItem) {
        Content storedContent = OfflineDatabase.getInstance().getContentById(downloadItem.getId());
        if (storedContent != null) {
            Uri uri = Uri.parse(downloadItem.getDownloadMediaUrl());
            // Episode names use the English locale and a pipe format such as "Foo | S2 | E5".
            String displayName = downloadItem.getContentType().equals("Episode") ? String.format(Locale.ENGLISH, "%s | %s%d | %s%d", downloadItem.getSeriesTitle(), App.getInstance().getLocalizedResources().getString(R.string.shorteningSeason), downloadItem.getSeasonNumber(), App.getInstance().getLocalizedResources().getString(R.string.shorteningEpisode), downloadItem.getEpisodeNumber()) : downloadItem.getTitle();

            releaseLicenseInBackground(downloadItem);

            // Passes the manager's current downloads and the task id stored by onDownloadChanged.
            DownloadHelper2.clearDownloadTask(App.getInstance().getDownloadManager().getCurrentDownloads(), storedContent.getOfflineDownloadingTaskStateId());
            // The request id equals the content id because buildDownloadRequest uses the content
            // id as the download id.
            DownloadService.sendRemoveDownload(context,
                    ContentDownloadService.class, storedContent.getId(), false);
        }
    }

    /**
     * Releasing a license makes a blocking key request, so it runs on a new thread instead of the
     * caller's.
     */
    private void releaseLicenseInBackground(Content downloadItem) {
        new Thread(() -> releaseLicense(downloadItem)).start();
    }

    /**
     * Rebuilds the license helper for this content, decodes the stored Base64 key set id and
     * releases it; any exception, including a missing row or key, is printed and ignored.
     */
    private void releaseLicense(Content downloadItem) {
        try {

            prepareLicenseHelper(downloadItem.getId());
            String offlineLicenseKeyStr =
                    OfflineDatabase.getInstance().getContentById(downloadItem.getId()).getOfflineLicenseKey();
            // Flag 0 is Base64.DEFAULT, the same flag onLicenseDownloaded uses to encode the key.
            byte[] offlineLicenseKey = Base64.decode(offlineLicenseKeyStr, 0);
            offlineLicenseHelper.releaseLicense(offlineLicenseKey);

            // The helper is released after each use because prepareLicenseHelper builds a new one
            // every time.
            offlineLicenseHelper.release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a fresh OfflineLicenseHelper whose key requests go to the configured proxy URL,
     * carrying the per-content headers from buildHeaders(id).
     */
    private void prepareLicenseHelper(String id) {
        HttpDataSource.Factory httpDataSourceFactory = App.getInstance().buildHttpDataSourceFactory();

        HttpMediaDrmCallback drmCallback =
                new HttpMediaDrmCallback(
                        SessionManager2.getInstance().getConfig().getWdvnProxyUrl(),
                        httpDataSourceFactory
                );

        // Every header is set as a key request property, so each license request for this id sends
        // the same headers.
        for (Map.Entry<String, String> entry : App.getInstance().buildHeaders(id).entrySet()) {
            drmCallback.setKeyRequestProperty(entry.getKey(), entry.getValue());
        }

        // The DRM scheme UUID is looked up by name and paired with the framework MediaDrm
        // provider.
        UUID uuid = Util.getDrmUuid("widevine");
        offlineLicenseHelper =
                new OfflineLicenseHelper(
                        new DefaultDrmSessionManager.Builder()
                                .setUuidAndExoMediaDrmProvider(
                                        uuid, FrameworkMediaDrm.DEFAULT_PROVIDER)
                                .build(drmCallback),
                        new DrmSessionEventListener.EventDispatcher());

    }

    /**
     * A null format means no video track was found, and a format without DRM data is clear
     * content: either way the download starts without fetching a license.
     */
    private void startDownload(DownloadHelper downloadHelper, Format format, QualityDialog dialog, Content downloadTask) {


        if (format == null || format.drmInitData == null) {
            // Kept as a license download keeps it, with the same periods, for the lists and offline play.
            downloadTask.setOfflineLicenseEndDate(2592000L);
            downloadTask.setOfflineLicensePlayEndDate(2592000L);
            downloadTask.setOfflineDownloadedDate(new Date().getTime());
            OfflineDatabase.getInstance().saveContent(downloadTask);
            // keySetId is still null here, so the request built later carries no license key.
            dialog.startDefaultDownload(downloadHelper);
            return;
        }

        // Offline DRM needs API 18 or newer; on older devices only a toast and log entry are
        // produced.
        if (Util.SDK_INT < 18) {
            Toast.makeText(
                    context, R.string.error_drm_unsupported_before_api_18, Toast.LENGTH_LONG)
                    .show();
            Log.e("DownloadTracker", "Downloading DRM protected content is not supported on API versions below 18");
            return;
        }
        // The license fetch reads the scheme data from the format, so at least one scheme entry
        // must carry data from the manifest.
        if (!dialog.hasDrmData(format.drmInitData)) {

            Toast.makeText(
                    context, R.string.download_start_error_offline_license, Toast.LENGTH_LONG)
                    .show();
            Log.e("DownloadTracker", "Downloading content where DRM scheme data is not located in the manifest is not supported");
            return;
        }
        // Must run before the task is created, because the task receives whatever
        // offlineLicenseHelper holds at that moment.
        prepareLicenseHelper(downloadTask.getId());
        // Create and start a new background task to download the license
        licenseTask = new LicenseDownloadTask(format, offlineLicenseHelper, dialog, downloadHelper);
        // doInBackground fetches the license on a worker thread and onPostExecute hands the result
        // to the dialog on the main thread.
        licenseTask.execute();

    }


    /**
     * Picks a DownloadHelper factory by the type inferred from the URI: DASH uses default
     * track-selection parameters and renderers, HLS passes no renderers factory, progressive media
     * uses the plain overload, and any other type, such as SmoothStreaming, throws
     * IllegalStateException to the caller of showQualityDialog.
     */
    @SuppressLint("SwitchIntDef")
    private DownloadHelper createDownloadHelper(Uri uri) {
        @C.ContentType
        int type = Util.inferContentType(uri);
        switch (type) {
            case C.TYPE_DASH:
                return DownloadHelper.forMediaItem(MediaItem.fromUri(uri),
                        TrackSelectionParameters.getDefaults(context),
                        new DefaultRenderersFactory(context), dataSourceFactory);
            case C.TYPE_HLS:
                return DownloadHelper.forMediaItem(
                        context, MediaItem.fromUri(uri), /* renderersFactory= */ null, dataSourceFactory);
            case C.TYPE_OTHER:
                return DownloadHelper.forMediaItem(
                        context, MediaItem.fromUri(uri));
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * Each notify helper looks up the callback by content id and does nothing when none is
     * registered.
     */
    private void notifyQueued(String id) {
        DownloadCallback callback = downloadCallbacks.get(id);
        if (callback != null) {
            callback.onQueued();
        }
    }

    private void notifyStarted(String id) {
        DownloadCallback callback = downloadCallbacks.get(id);
        if (callback != null) {
            callback.onStarted();
        }
    }

    private void notifyProgress(String id, float progress) {
        // -1 is the unset-percentage value the download reports before its length is known, so no
        // progress is sent for it.
        if (progress == -1) return;
        DownloadCallback callback = downloadCallbacks.get(id);
        if (callback != null) {
            callback.onProgress(progress);
        }
    }

    private void notifyFailed(String id, Throwable cause) {
        DownloadCallback callback = downloadCallbacks.get(id);
        if (callback != null) {
            callback.onFailure2(cause);
        }
    }

    private void notifyError(String id, Exception error) {
        DownloadCallback callback = downloadCallbacks.get(id);
        if (callback != null) {
            callback.onError(error);
        }
    }

    private void notifyCompleted(String id) {

        DownloadCallback callback = downloadCallbacks.get(id);
        if (callback != null) {
            callback.onCompleted();
        }
    }

    private void notifyPaused(String id) {
        DownloadCallback callback = downloadCallbacks.get(id);
        if (callback != null) {
            callback.onPaused();
        }
    }

    private void notifyPrepareFailed(String id, IOException ex) {
        DownloadCallback callback = downloadCallbacks.get(id);
        if (callback != null) {
            callback.onPrepareFailed(ex);
        }
    }

    /**
     * Removal notifications use the separate removalCallbacks map, keyed by content id as well.
     */
    private void notifyRemoved(String id) {
        RemovalCallback callback = removalCallbacks.get(id);
        if (callback != null) {
            callback.onRemoved();
        }
    }

    private void notifyRemoving(String id) {
        RemovalCallback callback = removalCallbacks.get(id);
        if (callback != null) {
            callback.onRemoving();
        }
    }

    /**
     * Reads every download in the index into downloadsByUri; an IOException stops the read, keeps
     * what was loaded and is only logged.
     */
    private void loadExistingDownloads() {
        try (DownloadCursor loadedDownloads = downloadIndex.getDownloads()) {
            while (loadedDownloads.moveToNext()) {
                Download download = loadedDownloads.getDownload();
                downloadsByUri.put(download.request.uri, download);
            }
        } catch (IOException e) {
            Log.w("DownloadTracker", "Failed to query downloads", e);
        }
    }

    private void reportDownloadState(Content task, String state, BaseCallbackAgw<Void> callback) {
        // Sends the content and the state string to the backend; callers choose what happens on
        // success or failure.
        AgwApi.setDownload(task, state, callback);
    }

    /* Public methods */

    public void registerCallback(String contentId, DownloadCallback callback) {
        // A later registration for the same content id replaces this callback.
        downloadCallbacks.put(contentId, callback);
    }

    public void registerRemovalListener(String contentId, RemovalCallback callback) {
        removalCallbacks.put(contentId, callback);
    }

    public void unregisterCallback(String contentId) {
        downloadCallbacks.remove(contentId);
    }

    public void unregisterRemovalListener(String contentId) {
        removalCallbacks.remove(contentId);
    }


    /**
     * Parses the media URL, builds a helper for its type and starts preparation; the rest happens
     * asynchronously in onPrepared or onPrepareError. The show listener is attached to the dialog
     * and is also called with null when setup ends on a storage or backend failure.
     */
    public void showQualityDialog(BaseActivity activity, Content downloadItem, DialogInterface.OnShowListener showListener) {

        Uri uri = Uri.parse(downloadItem.getDownloadMediaUrl());

        String displayName = downloadItem.getContentType().equals("Episode") ? String.format(Locale.ENGLISH, "%s | %s%d | %s%d", downloadItem.getSeriesTitle(), App.getInstance().getLocalizedResources().getString(R.string.shorteningSeason), downloadItem.getSeasonNumber(), App.getInstance().getLocalizedResources().getString(R.string.shorteningEpisode), downloadItem.getEpisodeNumber()) : downloadItem.getTitle();
        // createDownloadHelper throws here for unsupported stream types, before any dialog is
        // built.
        QualityDialog dialog = new QualityDialog(activity, createDownloadHelper(uri), displayName, downloadItem, showListener);
        dialog.prepareDownload();

    }


    /**
     * Runs queueDownload for each item in list order.
     */
    public void queueDownloads(ArrayList<Content> queueItems) {
        for (int i = 0; i < queueItems.size(); i++) {
            queueDownload(queueItems.get(i));
        }
    }

    /**
     * Does nothing when no current content id is stored. When it equals the argument, the download
     * service is started; otherwise every stored row except that id is passed to the platform
     * config's queueDownloads.
     */
    public void resumeDownloads(String currentSeriesId) {

        String contentId = SessionManager2.getInstance().getCurrentContentId();

        if (TextUtils.isEmpty(contentId)) return;

        if (contentId.equals(currentSeriesId)) {
            try {
                // Starting a background service can throw IllegalStateException on newer Android
                // versions while the app is in the background, so a foreground start is tried
                // instead.
                DownloadService.start(App.getInstance(), ContentDownloadService.class);
            } catch (IllegalStateException ex) {
                DownloadService.startForeground(App.getInstance(), ContentDownloadService.class);
            }
        } else {
            ArrayList<Content> queueItems = OfflineDatabase.getInstance().getContentsExceptUser(currentSeriesId);


            App.getInstance().getPlatformConfig().queueDownloads(queueItems);
        }
    }

    /**
     * Resets both license end values to the same constant used when a download finishes, and
     * increments the renew count. Only the local row changes; no license request is made here.
     */
    public void extendOfflineLicense(Content offlineStreamItem) {

        offlineStreamItem.setOfflineLicenseEndDate(2592000L);
        offlineStreamItem.setOfflineLicensePlayEndDate(2592000L);
        offlineStreamItem.increaseRenewCount();

        OfflineDatabase.getInstance().saveContent(offlineStreamItem);
    }


    /**
     * Removes download callbacks for each item's id; removal callbacks are left registered.
     */
    public void unregisterCallbacks(ArrayList<Content> queueItems) {
        for (int i = 0; i < queueItems.size(); i++) {
            downloadCallbacks.remove(queueItems.get(i).getId());
        }
    }

    /**
     * One instance per showQualityDialog call. It receives DownloadHelper preparation results and
     * the dialog's positive-button click, then drives the license fetch and download request for
     * one content item.
     */
    private final class QualityDialog implements DownloadHelper.Callback, DialogInterface.OnClickListener {

        private Content downloadTask;
        private final String title;
        private final DownloadHelper downloadHelper;
        /**
         * Tallest track below the configured HD height threshold goes into
         * standardDefinitionTrack, and tallest at or above it into highDefinitionTrack; either can
         * stay null.
         */
        private Pair<TrackGroup, Integer> highDefinitionTrack;
        private Pair<TrackGroup, Integer> standardDefinitionTrack;
        /**
         * First track whose codecs map to a video MIME type; its DRM data decides whether
         * startDownload fetches a license.
         */
        private Format videoFormat;
        private BaseActivity activity;
        private DialogInterface.OnShowListener showListener;

        /**
         * Stays null for clear content; onLicenseDownloaded sets it and buildDownloadRequest
         * copies it into the request.
         */
        @Nullable
        private byte[] keySetId;

        private final AlertDialog.Builder dialogBuilder;
        private final View dialogView;
        private AppCompatRadioButton sdRadioButton;
        private AppCompatRadioButton hdRadioButton;
        private SwitchCompat rememberSwitch;
        private TextView changeInfoText;

        private QualityDialog(
                BaseActivity activity, DownloadHelper downloadHelper, String title, Content downloadItem, DialogInterface.OnShowListener showListener) {
            this.activity = activity;
            this.downloadHelper = downloadHelper;
            this.title = title;
            downloadTask = downloadItem;
            this.showListener = showListener;
            // Resets the tracker-level override list, so overrides from an earlier dialog are
            // dropped.
            selectedOverrides = new ArrayList<>();
            dialogBuilder =
                    new AlertDialog.Builder(activity, R.style.appAlertDialogStyle)
                            .setTitle(R.string.dialogTitleQualityChoice)
                            .setPositiveButton(android.R.string.ok, this)
                            .setNegativeButton(android.R.string.cancel, null);


            dialogView = LayoutInflater.from(dialogBuilder.getContext())
                    .inflate(R.layout.dialog_download_quality, null);
            sdRadioButton = dialogView.findViewById(R.id.rb_download_dialog_SD);
            hdRadioButton = dialogView.findViewById(R.id.rb_download_dialog_HD);
            rememberSwitch = dialogView.findViewById(R.id.sw_download_dialog_remember_quality);
            changeInfoText = dialogView.findViewById(R.id.tv_download_dialog_change_info);

            // Labels show the quality name with the content's stored SD or HD file size, not sizes
            // computed from the tracks.
            sdRadioButton.setText(String.format("%s (%s)",
                    App.getInstance().getString(R.string.offlineQualitySD),
                    App.getInstance().formatBytes(downloadItem.getDownloadableMedia().getSDFileSize())));
            hdRadioButton.setText(String.format("%s (%s)",
                    App.getInstance().getString(R.string.offlineQualityHD),
                    App.getInstance().formatBytes(downloadItem.getDownloadableMedia().getHDFileSize())));

            // Toggling the remember switch shows or hides the explanatory text.
            rememberSwitch.setOnCheckedChangeListener(this::onRememberToggled);

        }

        private void onRememberToggled(CompoundButton buttonView, boolean isChecked) {

            changeInfoText.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        }

        private void prepareDownload() {
            // Results arrive on this dialog's onPrepared or onPrepareError.
            downloadHelper.prepare(this);
        }

        /**
         * Returns when no overrides were chosen. Otherwise it applies every override to the last
         * period, checks free storage and reports the queued status before startDownload runs.
         */
        private void startDownloadWithSelection(DownloadHelper helper, QualityDialog dialog) {


            if (selectedOverrides == null || selectedOverrides.isEmpty()) return;
            DefaultTrackSelector.Parameters.Builder builder = new DefaultTrackSelector.Parameters.Builder(context);

            // The last override is the chosen video track; its size is stored with the content

            TrackSelectionOverride highestOverride = selectedOverrides.get(selectedOverrides.size() - 1);

            // Reads the first track index of the last override; for a video override built from a
            // Pair this is the chosen track.
            Format bestFormat = highestOverride.mediaTrackGroup.getFormat(highestOverride.trackIndices.get(0));
            downloadTask.setContentDownloadedWidthHeight(bestFormat.width, bestFormat.height);

            for (int i = 0; i < selectedOverrides.size(); i++) {
                TrackSelectionOverride override = selectedOverrides.get(i);
                // The builder keeps one override per track group, so repeated overrides for the
                // same audio or text group collapse to one.
                builder.addOverride(override);
            }

            // The selection is added to the last period only; with a single-period stream that is
            // period 0.
            downloadHelper.addTrackSelection(
                    downloadHelper.getPeriodCount() - 1, builder.build());

            // Free storage minus 524288000 minus the bytes still owed by other downloads must
            // exceed this content's size; for example 3000000000 − 524288000 − 1000000000 =
            // 1475712000, which passes for a size of 1200000000.
            if (App.getInstance().getFreeStorage() - 524288000L - OfflineDatabase.getInstance().getTotalRemainingDownloadBytes() > downloadTask.getOfflineStorageSize()) {

                // The backend must accept the queued status before anything is downloaded; on
                // failure only a snackbar and the show listener run.
                reportDownloadState(downloadTask, UiHelper.downloadStatusName(Download.STATE_QUEUED), new BaseCallbackAgw<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {


                        notifyPaused(downloadTask.getId());


                        // videoFormat comes from onPrepared and decides between the clear path and
                        // the license fetch.
                        startDownload(helper, videoFormat, dialog, downloadTask);
                    }

                    @Override
                    public void onFailure(BaseResponseAgw response) {

                        if (!activity.isFinishing()) {
                            Snackbar.make(activity.findViewById(android.R.id.content),
                                    TextUtils.isEmpty(response.getMessage()) ?
                                            App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected)
                                            :
                                            response.getMessage(),
                                    Snackbar.LENGTH_LONG).show();

                        }

                        // The show listener is called with null on this failure path, and also
                        // when storage is insufficient.
                        showListener.onShow(null);
                    }
                });
            } else {

                if (!activity.isFinishing()) {
                    Snackbar.make(activity.findViewById(android.R.id.content),
                            App.getInstance().getLocalizedResources().getString(R.string.offlineErrorNotEnoughStorage),
                            Snackbar.LENGTH_LONG).show();

                }
                showListener.onShow(null);
            }
        }

        /**
         * Picks SD when its button is checked and HD otherwise, stores that quality's file size as
         * the expected size, appends its video override and saves the preference if the switch is
         * on, so later onPrepared calls skip the dialog.
         */
        @Override
        public void onClick(DialogInterface dialog, int i) {


            if (sdRadioButton.isChecked()) {


                downloadTask.setOfflineStorageSize(downloadTask.getDownloadableMedia().getSDFileSize());
                selectedOverrides.add(new TrackSelectionOverride(standardDefinitionTrack.first, standardDefinitionTrack.second));
                if (rememberSwitch.isChecked()) {
                    SessionManager2.getInstance().savePreferredQuality(
                            App.getInstance().getString(R.string.offlineQualitySD));
                }
            } else {

                downloadTask.setOfflineStorageSize(downloadTask.getDownloadableMedia().getHDFileSize());
                selectedOverrides.add(new TrackSelectionOverride(highDefinitionTrack.first, highDefinitionTrack.second));
                if (rememberSwitch.isChecked()) {
                    SessionManager2.getInstance().savePreferredQuality(
                            App.getInstance().getString(R.string.offlineQualityHD));
                }
            }

            startDownloadWithSelection(downloadHelper, this);


        }

        /**
         * For each period it scans every track. Non-video tracks add an override of their whole
         * group, while video tracks compete for the SD and HD slots by height. It then either
         * applies the saved preferred quality and starts at once, or shows the dialog.
         */
        @Override
        public void onPrepared(DownloadHelper helper) {

            for (int i = 0; i < downloadHelper.getPeriodCount(); i++) {
                TrackGroupArray trackGroups = downloadHelper.getTrackGroups(i);

                Format sdFormat = null;
                Format hdFormat = null;
                for (int j = 0; j < trackGroups.length; j++) {

                    TrackGroup trackGroup = trackGroups.get(j);
                    for (int k = 0; k < trackGroup.length; k++) {

                        // Only the first video track found across all groups is kept as
                        // videoFormat.
                        if (MimeTypes.getVideoMediaMimeType(trackGroup.getFormat(k).codecs) != null) {

                            if (videoFormat == null) {
                                videoFormat = trackGroup.getFormat(k);
                            }
                        }

                        Format format = trackGroup.getFormat(k);

                        // A track counts as video when its sample MIME type is video or its codecs
                        // map to a video type.
                        if (!MimeTypes.isVideo(format.sampleMimeType) && MimeTypes.getVideoMediaMimeType(format.codecs) == null) {

                            List<Integer> tracks = new ArrayList<>();
                            for (int l = 0; l < trackGroup.length; l++) {
                                tracks.add(l);
                            }

                            // One override with every index in the group is added for each track
                            // in the group; the builder later keeps a single one per group.
                            selectedOverrides.add(new TrackSelectionOverride(trackGroup, tracks));
                        } else {


                            // With a threshold of 720, heights 360, 540, 720 and 1080 end with SD
                            // at 540 and HD at 1080.
                            if (format.height < SessionManager2.getInstance().getConfig().getHdVideoMinHeightRecognition() && (sdFormat == null || sdFormat.height < format.height)) {
                                standardDefinitionTrack = new Pair<>(trackGroup, k);

                                sdFormat = format;
                            }
                            if (format.height >= SessionManager2.getInstance().getConfig().getHdVideoMinHeightRecognition() && (hdFormat == null || hdFormat.height < format.height)) {
                                highDefinitionTrack = new Pair<>(trackGroup, k);
                                hdFormat = format;
                            }
                        }
                    }
                }


                // With neither quality found, a snackbar is shown and the method returns without
                // calling the show listener.
                if (standardDefinitionTrack == null && highDefinitionTrack == null) {
                    if (!activity.isFinishing()) {
                        Snackbar.make(activity.findViewById(android.R.id.content),
                                App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected),
                                Snackbar.LENGTH_LONG).show();
                    }
                    return;
                }


                dialogBuilder.setView(dialogView);
                String preferredQuality = SessionManager2.getInstance().getPreferredQuality();
                // A saved preference selects a quality without showing the dialog, falling back to
                // the other quality when the preferred one is missing.
                if (preferredQuality != null) {

                    if (preferredQuality.equals(App.getInstance().getString(R.string.offlineQualitySD))) {

                        if (standardDefinitionTrack == null) {

                            downloadTask.setOfflineStorageSize(downloadTask.getDownloadableMedia().getHDFileSize());
                            selectedOverrides.add(new TrackSelectionOverride(highDefinitionTrack.first, highDefinitionTrack.second));
                        } else {

                            downloadTask.setOfflineStorageSize(downloadTask.getDownloadableMedia().getSDFileSize());
                            selectedOverrides.add(new TrackSelectionOverride(standardDefinitionTrack.first, standardDefinitionTrack.second));
                        }
                    } else {
                        if (highDefinitionTrack == null) {

                            downloadTask.setOfflineStorageSize(downloadTask.getDownloadableMedia().getSDFileSize());
                            selectedOverrides.add(new TrackSelectionOverride(standardDefinitionTrack.first, standardDefinitionTrack.second));
                        } else {

                            downloadTask.setOfflineStorageSize(downloadTask.getDownloadableMedia().getHDFileSize());
                            selectedOverrides.add(new TrackSelectionOverride(highDefinitionTrack.first, highDefinitionTrack.second));
                        }
                    }

                    startDownloadWithSelection(helper, this);
                } else {

                    // When only one quality exists, its radio button is pre-checked and the other
                    // is hidden, so onClick always has a non-null pair.
                    if (standardDefinitionTrack == null) {
                        sdRadioButton.setVisibility(View.GONE);
                        hdRadioButton.setChecked(true);
                    }
                    if (highDefinitionTrack == null) {
                        sdRadioButton.setChecked(true);
                        hdRadioButton.setVisibility(View.GONE);
                    }

                    // The ratio comes from a string resource; for example 0.9 with a 1080-pixel
                    // screen gives a 972-pixel wide dialog.
                    float widthRatio = Float.parseFloat(App.getInstance().getString(R.string.dialogWidthRatio));


                    AlertDialog dialog = dialogBuilder.create();
                    dialog.setOnShowListener(showListener);
                    // The dialog is neither shown nor resized when the activity is finishing.
                    if (!activity.isFinishing()) {
                        dialog.show();

                        Window window = dialog.getWindow();
                        window.setLayout((int) (activity.getScreenWidth() * widthRatio), ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                }
            }
        }

        /**
         * Only the download callback hears about the failure; no dialog is shown.
         */
        @Override
        public void onPrepareError(DownloadHelper helper, IOException e) {
            e.printStackTrace();
            notifyPrepareFailed(downloadTask.getId(), e);


        }

        /**
         * Returns true when any scheme entry carries data; with no entries it returns false.
         */
        private boolean hasDrmData(DrmInitData drmInitData) {
            DrmInitData.SchemeData schemeData;
            for (int i = 0; i < drmInitData.schemeDataCount; i++) {
                schemeData = drmInitData.get(i);
                if (schemeData.hasData()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * With zero periods it downloads the whole stream. Otherwise it downloads only when period
         * 0 has supported tracks; when it does not, no request is sent here. The helper is
         * released after each request is sent.
         */
        private void startDefaultDownload(DownloadHelper helper) {


            if (helper.getPeriodCount() == 0) {
                Log.d("DownloadTracker", "No periods found. Downloading entire stream.");
                downloadEntireStream();
                downloadHelper.release();
                return;
            }

            boolean hasTrackSelections = TrackSelectionDialog.hasSupportedTracks(
                    downloadHelper.getTracks(/* periodIndex= */ 0));
            if (hasTrackSelections) {
                Log.d("DownloadTracker", "No dialog content. Downloading entire stream.");
                downloadEntireStream();
                downloadHelper.release();
            }
        }

        /**
         * Builds the request first so its stream keys can be saved before the request goes to the
         * service.
         */
        private void downloadEntireStream() {
            DownloadRequest downloadRequest = buildDownloadRequest();
            // the tracks fetched, which offline playback filters the manifest to
            downloadTask.setOfflineTrackKeys(downloadRequest.streamKeys);
            OfflineDatabase.getInstance().saveContent(downloadTask);

            sendDownload(downloadRequest);
        }

        private void sendDownload(DownloadRequest downloadRequest) {
            // Adds the request to the download service without asking for a foreground start.
            DownloadService.sendAddDownload(context, ContentDownloadService.class, downloadRequest, false);
        }

        /**
         * Stores the key set id before startDefaultDownload, because buildDownloadRequest reads
         * it. The key is also saved as Base64 with the same flag releaseLicense decodes with,
         * alongside the same end values and download time as the clear path.
         */
        private void onLicenseDownloaded(DownloadHelper downloadHelper, byte[] keySetId, OfflineLicenseHelper offlineLicenseHelper) throws UnsupportedDrmException {
            QualityDialog.this.keySetId = keySetId;
            offlineLicenseHelper.release();

            String mediaLicenseKey = Base64.encodeToString(keySetId, 0);
            downloadTask.setOfflineLicenseKey(mediaLicenseKey);
            downloadTask.setOfflineLicenseEndDate(2592000L);
            downloadTask.setOfflineLicensePlayEndDate(2592000L);
            downloadTask.setOfflineDownloadedDate(new Date().getTime());

            OfflineDatabase.getInstance().saveContent(downloadTask);
            startDefaultDownload(downloadHelper);

        }

        /**
         * Shows a toast, logs the exception and passes it to the content's onError callback; no
         * download request is sent.
         */
        private void onLicenseError(DrmSession.DrmSessionException e) {

            Toast.makeText(
                    context, R.string.download_start_error_offline_license, Toast.LENGTH_LONG)
                    .show();
            Log.e("DownloadTracker", "Failed to fetch offline DRM license", e);
            notifyError(downloadTask.getId(), e);
        }

        /**
         * The request id is the content id, and its data is the UTF-8 bytes of the encoded title.
         * keySetId is copied in, and it is null for clear content.
         */
        private DownloadRequest buildDownloadRequest() {
            return downloadHelper.getDownloadRequest(downloadTask.getId(), Util.getUtf8Bytes(StringCodec.encode(title)))
                    .copyWithKeySetId(keySetId);
        }
    }

    /**
     * Static, so it holds no implicit tracker reference and gets the helper, dialog and
     * DownloadHelper through its constructor.
     */
    @RequiresApi(18)
    private static final class LicenseDownloadTask extends AsyncTask<Void, Void, Void> {
        private final Format format;
        private OfflineLicenseHelper licenseHelper;
        private final QualityDialog dialog;
        @Nullable
        private byte[] licenseData;
        @Nullable
        private DrmSession.DrmSessionException licenseError;
        private final DownloadHelper downloadHelper;

        public LicenseDownloadTask(Format format, OfflineLicenseHelper licenseHelper, QualityDialog dialog, DownloadHelper downloadHelper) {
            this.format = format;
            this.licenseHelper = licenseHelper;
            this.dialog = dialog;
            this.downloadHelper = downloadHelper;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // downloadLicense makes a blocking key request, which is why it runs in
                // doInBackground.
                licenseData = licenseHelper.downloadLicense(format);
            } catch (DrmSession.DrmSessionException e) {
                licenseError = e;
            } finally {
                // The helper is released whether the fetch succeeds or throws.
                licenseHelper.release();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread: an error goes to onLicenseError, otherwise the license data
            // is passed through StringCodec.decode and used as the key set id.
            if (licenseError != null) {
                dialog.onLicenseError(licenseError);
            } else {
                try {
                    byte[] keySetId = StringCodec.decode(licenseData);
                    dialog.onLicenseDownloaded(downloadHelper, keySetId, licenseHelper);
                } catch (UnsupportedDrmException e) {
                }
            }
        }

    }

}
