/*
 * Background download service built on ExoPlayer's DownloadService. It supplies the shared
 * download manager and attaches a listener that posts a notification when a download completes or
 * fails. While downloads run, it keeps a foreground progress notification up. Each start first
 * sets the network requirement from the session's mobile-download setting, and reloadRequirements
 * restarts the service so that the setting is applied again. On API 21 and later, a platform
 * scheduler lets the library resume work once the requirements are met.
 */
package com.brivolor.exoplayer.services;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;

import androidx.annotation.Nullable;

import com.ixrerel.blu.android.R;
import managers.SessionManager2;
import com.ixrerel.blu.android.application.App;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.scheduler.PlatformScheduler;
import com.google.android.exoplayer2.scheduler.Requirements;
import com.google.android.exoplayer2.scheduler.Scheduler;
import app.download.DownloadNotificationHelper;
import com.google.android.exoplayer2.util.NotificationUtil;
import com.google.android.exoplayer2.util.Util;

import java.util.List;

import app.download.DownloadHelper2;

public class ContentDownloadService extends DownloadService {

  @Override
  protected DownloadManager getDownloadManager() {
    DownloadManager manager = DownloadHelper2.getDownloadManager(this);

    DownloadNotificationHelper notificationHelper =
        DownloadHelper2.getNotificationHelper(this);
    // The listener's notification ids start at 2, which keeps them apart from the foreground
    // notification's id 1.
    manager.addListener(new DownloadListener(this, notificationHelper, 2));

    return manager;
  }

  /**
   * Every start, reloadRequirements' too, applies the offline settings' "Wi-Fi only": downloads then wait for an
   * unmetered network.
   */
  @Override
  public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
    // Requirements are set before super.onStartCommand, so the base class handles the intent under
    // the new rule. NETWORK accepts any connection; NETWORK_UNMETERED accepts only unmetered ones.
    DownloadHelper2.getDownloadManager(this).setRequirements(new Requirements(
        SessionManager2.getInstance().isMobileDownloadAllowed() ? Requirements.NETWORK : Requirements.NETWORK_UNMETERED));
    return super.onStartCommand(intent, flags, startId);
  }

  @Nullable
  @Override
  protected Scheduler getScheduler() {
    // PlatformScheduler relies on JobScheduler, available from API 21, and registers its job under
    // id 1. On older versions, returning null leaves the service without a scheduler.
    return Util.SDK_INT >= 21 ? new PlatformScheduler(this, 1) : null;
  }

  /**
   * Builds the progress notification for the given downloads, with notud passed unchanged as the
   * last argument. The same notification is then used to put the service in the foreground.
   */
  @Override
  protected Notification getForegroundNotification(List<Download> downloads, int notud) {
    DownloadNotificationHelper notificationHelper =
        DownloadHelper2.getNotificationHelper(this);

    Notification notification =
        notificationHelper.buildProgressNotification(
            this,
            R.drawable.ic_download,
            null,
            null,
            downloads,
            notud);

    // Uses id 1, the same foreground id passed to the super constructor.
    showForegroundNotification(notification);

    return notification;
  }

  private void showForegroundNotification(Notification notification) {
    // From Android Q, the three-argument startForeground declares a foreground service type; here
    // the type is media playback.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
    } else {
      startForeground(1, notification);
    }
  }

  public static void reloadRequirements() {
    // The application instance serves as the context, so this static method can be called from
    // anywhere without a service.
    Context context = App.getInstance();

    Intent intent = new Intent(context, ContentDownloadService.class);
    intent.setAction("ACTION_RELOAD_REQUIREMENTS");

    // From Android O, DownloadService.start is tried first. If the platform throws
    // IllegalStateException, the service is started in the foreground instead. On either path
    // onStartCommand runs, and it applies the network requirement again.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      try {
        DownloadService.start(App.getInstance(), ContentDownloadService.class);
      } catch (IllegalStateException ex) {
        DownloadService.startForeground(App.getInstance(), ContentDownloadService.class);
      }
    } else {
      // Before O, a plain startService call with the reload action starts the service.
      context.startService(intent);
    }
  }

  public ContentDownloadService() {
    // Arguments are: foreground notification id 1, an update interval of 1000 ms, channel id
    // "download_channel" named by the string resource, and 0 for no channel description resource.
    super(1, 1000, "download_channel", R.string.exo_download_notification_channel_name, 0);
  }

  /**
   * Posts a separate notification for each download that reaches the completed or failed state.
   * Every post uses a new id, so earlier notifications are not replaced.
   */
  private static final class DownloadListener implements DownloadManager.Listener {

    private final DownloadNotificationHelper notificationHelper;
    private final ContentDownloadService service;
    /**
     * Notifications are built and posted with the application context.
     */
    private final Context appContext;

    /**
     * Next id to post. It starts at the constructor value and rises by one after each post.
     */
    private int notificationId;

    public DownloadListener(
        ContentDownloadService service, DownloadNotificationHelper notificationHelper, int
        notificationId) {
      this.appContext = service.getApplicationContext();
      this.notificationHelper = notificationHelper;
      this.service = service;
      this.notificationId = notificationId;
    }

    @Override
    public void onDownloadChanged(
        DownloadManager downloadManager, Download download, @Nullable Exception finalException) {
      Notification notification;
      // The request's custom data bytes, decoded as UTF-8, become the notification message. Any
      // other state, such as queued or downloading, returns without posting.
      if (download.state == Download.STATE_COMPLETED) {
        notification =
            notificationHelper.buildDownloadCompletedNotification(
                appContext,
                R.drawable.ic_download_done,
                null,
                Util.fromUtf8Bytes(download.request.data));
      } else if (download.state == Download.STATE_FAILED) {
        notification =
            notificationHelper.buildDownloadFailedNotification(
                appContext,
                R.drawable.ic_download_done,
                null,
                Util.fromUtf8Bytes(download.request.data));

      } else {
        return;
      }

      // Post-increment: the first post uses the starting id, for example 2, and the next uses 3.
      NotificationUtil.setNotification(appContext, notificationId++, notification);
    }
  }
}
