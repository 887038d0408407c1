/*
 * Lazily builds and shares the offline-download objects through static synchronized getters.
 * Asking for the manager or the tracker builds both together. That build first creates the
 * database provider and the cache, and the cache in turn settles the download directory. Every
 * later call therefore returns the same instances, whatever context is passed. The offline data
 * source factory reads through the same cache the manager writes into. findDownload and
 * clearDownloadTask work on a download list the caller already holds.
 */
package app.download;

import android.content.Context;

import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.brivolor.exoplayer.services.ContentDownloadService;
import com.ixrerel.blu.android.application.App;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.List;

/**
 * Holds the download engine shared by the app and ContentDownloadService: one database provider,
 * one download cache under the download directory, one DownloadManager, one DownloadTracker and
 * the notification helper of the "download_channel" channel. Everything is created on first use.
 */
public final class DownloadHelper2 {

    private static final String DOWNLOAD_CHANNEL_ID = "download_channel";
    private static final String DOWNLOAD_CONTENT_DIRECTORY = "downloads";
    /**
     * Stop reason given to a download whose task is cleared before its removal.
     */
    private static final int STOP_REASON_CLEARED = 1;

    private static DatabaseProvider databaseProvider;
    private static File downloadDirectory;
    private static Cache downloadCache;
    private static DownloadManager downloadManager;
    private static DownloadTracker downloadTracker;
    private static DownloadNotificationHelper notificationHelper;

    private DownloadHelper2() {
    }

    /**
     * Only the first context is used, through its application context, so passing an activity does
     * not keep that activity alive.
     */
    public static synchronized DownloadNotificationHelper getNotificationHelper(Context context) {
        if (notificationHelper == null) {
            notificationHelper = new DownloadNotificationHelper(context.getApplicationContext(), DOWNLOAD_CHANNEL_ID);
        }
        return notificationHelper;
    }

    /**
     * This method and getDownloadTracker go through the same initialiser, so whichever is called
     * first creates both objects.
     */
    public static synchronized DownloadManager getDownloadManager(Context context) {
        ensureDownloadManagerInitialized(context);
        return downloadManager;
    }

    public static synchronized DownloadTracker getDownloadTracker(Context context) {
        ensureDownloadManagerInitialized(context);
        return downloadTracker;
    }

    /**
     * Reads downloaded media from the download cache only; it never writes to it, and data that
     * is missing there comes from the network.
     */
    public static synchronized DataSource.Factory getOfflineDataSourceFactory(Context context) {
        // Returns a new factory on each call, but every factory shares the one cache. The
        // ignore-on-error flag makes a failed cache read switch to the upstream source instead of
        // failing the load.
        return new CacheDataSource.Factory()
                .setCache(getDownloadCache(context))
                .setUpstreamDataSourceFactory(new DefaultDataSource.Factory(context, App.getInstance().buildHttpDataSourceFactory()))
                .setCacheWriteDataSinkFactory(null)
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
    }

    /**
     * The app's external files folder, or its internal files folder when there is no external
     * storage.
     */
    public static synchronized File getDownloadDirectory(Context context) {
        // Resolved once and then kept, so later changes in external storage do not move it; the
        // cache is built in its downloads subfolder.
        if (downloadDirectory == null) {
            downloadDirectory = context.getExternalFilesDir(null);
            if (downloadDirectory == null) {
                downloadDirectory = context.getFilesDir();
            }
        }
        return downloadDirectory;
    }

    /**
     * Gives the same result as getDownloadDirectory under a second name.
     */
    public static File getDownloadDir(Context context) {
        return getDownloadDirectory(context);
    }

    /**
     * The download with this request id, or null.
     */
    public static Download findDownload(List<Download> downloads, String id) {
        // A null list or a null id gives null. Ids are compared with equals, and the first exact
        // match wins.
        if (downloads == null || id == null) return null;
        for (Download download : downloads) {
            if (id.equals(download.request.id)) {
                return download;
            }
        }
        return null;
    }

    /**
     * Stops the running task of this request id, so that nothing more is fetched for it before
     * its removal is sent.
     */
    public static void clearDownloadTask(List<Download> downloads, String id) {
        Download download = findDownload(downloads, id);
        // Finished, failed and unknown downloads are left alone; only one still in progress gets
        // the stop reason. The final false sends the intent without starting the service in the
        // foreground.
        if (download != null && !download.isTerminalState()) {
            DownloadService.sendSetStopReason(App.getInstance(), ContentDownloadService.class,
                    id, STOP_REASON_CLEARED, false);
        }
    }

    private static synchronized DatabaseProvider getDatabaseProvider(Context context) {
        if (databaseProvider == null) {
            databaseProvider = new StandaloneDatabaseProvider(context.getApplicationContext());
        }
        return databaseProvider;
    }

    /**
     * NoOpCacheEvictor never evicts, so downloaded data stays until it is removed explicitly.
     * SimpleCache allows only one instance per folder, so this cache must stay a single shared
     * field.
     */
    private static synchronized Cache getDownloadCache(Context context) {
        if (downloadCache == null) {
            File downloadContentDirectory = new File(getDownloadDirectory(context), DOWNLOAD_CONTENT_DIRECTORY);
            downloadCache = new SimpleCache(downloadContentDirectory, new NoOpCacheEvictor(), getDatabaseProvider(context));
        }
        return downloadCache;
    }

    private static synchronized void ensureDownloadManagerInitialized(Context context) {
        if (downloadManager == null) {
            // Everything is built from the application context, so the static fields never hold an
            // activity.
            Context appContext = context.getApplicationContext();
            downloadManager = new DownloadManager(appContext, getDatabaseProvider(appContext),
                    getDownloadCache(appContext), App.getInstance().buildHttpDataSourceFactory(),
                    // six fetching threads, which do not keep the process alive on their own
                    Executors.newFixedThreadPool(6, task -> {
                        Thread thread = new Thread(task, "download");
                        thread.setDaemon(true);
                        return thread;
                    }));
            // The tracker gets its own HTTP data source factory from the app, plus the manager
            // just created.
            downloadTracker = new DownloadTracker(appContext, App.getInstance().buildHttpDataSourceFactory(), downloadManager);
        }
    }
}
