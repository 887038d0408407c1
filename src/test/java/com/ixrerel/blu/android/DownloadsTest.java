/*
 * Exercises episode downloads from SeriesDetailActivity end to end. The helpers open the s-lantern
 * series, tap an episode's download control and answer the mobile-data and quality dialogs. They
 * then run started services while moving the clock until the offline database row is complete. The
 * tests check that row, the backend's recorded download state and the files in the app's download
 * directory. They also cover deletion, the no-network case, a paid episode the server refuses, the
 * Wi-Fi only setting and a quality kept in the offline settings.
 */
package com.ixrerel.blu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.ixrerel.blu.android.retrofit.model.Content;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.download.DownloadHelper2;
import app.offline2.OfflineDatabase;
import backend.BackendServer;
import managers.SessionManager2;

/** Downloads: the episode list's download control, ExoPlayer's DownloadManager in ContentDownloadService, the stand-in's stream into the app's storage. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    static SeriesDetailActivity series() {
        Intent detail = new Intent(ApplicationProvider.getApplicationContext(), SeriesDetailActivity.class)
                .putExtra(SeriesDetailActivity.EXTRA_ID, "s-lantern");
        // The series is opened by id, and the test waits until at least one episode row's download
        // area exists.
        SeriesDetailActivity series = Robolectric.buildActivity(SeriesDetailActivity.class, detail).setup().get();
        AppTestSupport.await(() -> series.findViewById(R.id.fl_series_detail_episode_item_offline_action_area) != null);
        // The extra 500 ms lets the remaining posted layout work settle before rows are tapped.
        AppTestSupport.passTime(500);
        return series;
    }

    /** The download control of the episode row at that position in the season's list. */
    static void tapDownload(SeriesDetailActivity series, int episode) {
        // Starts three parents above the first download area found and climbs further while the
        // list has too few rows or is not the EpisodeListAdapter list. For example, episode 1
        // needs at least two children. Every parent on the way must be a RecyclerView, or the cast
        // fails.
        RecyclerView episodes = (RecyclerView) series.findViewById(R.id.fl_series_detail_episode_item_offline_action_area).getParent().getParent().getParent();
        while (episodes.getChildCount() <= episode || !(episodes.getAdapter() instanceof app.ui.adapter.EpisodeListAdapter)) {
            episodes = (RecyclerView) episodes.getParent();
        }
        episodes.getChildAt(episode).findViewById(R.id.fl_series_detail_episode_item_offline_action_area).performClick();
        // Gives the click's posted work time to show its dialog.
        AppTestSupport.passTime(300);
    }

    static Dialog dialog() {
        // Returns whatever dialog is newest and showing, which may still be one from an earlier
        // step; callers that need the second dialog wait for its type first.
        AppTestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Downloads the episode on the device's mobile data (allowed in the offline settings) in SD. */
    static void download(SeriesDetailActivity series, int episode) {
        // Allowing mobile data keeps the service from waiting for Wi-Fi, as the third test shows
        // it does otherwise.
        SessionManager2.getInstance().setMobileDownloadAllowed(true);
        tapDownload(series, episode);
        dialog().findViewById(R.id.button_positive).performClick(); // "you are on mobile data": download anyway
        // The quality dialog is the AlertDialog that follows the mobile-data prompt. Waiting for
        // that type avoids taking the prompt, which may still be the newest dialog.
        AppTestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // the quality dialog's OK: SD
    }

    /** Runs the download service as Android does until the episode's row is complete. */
    static Content finished(String id) {
        // Gives up after 30 seconds of real time. Each round runs started services and moves the
        // clock 200 ms, and the row counts as done at 100 percent with no task state left.
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            AppTestSupport.runStartedServices();
            AppTestSupport.passTime(200);
            Content row = OfflineDatabase.getInstance().getContentById(id);
            if (row != null && row.getOfflineDownloadPercentage() == 100 && row.getOfflineDownloadingTaskStateId() == null) return row;
        }
        throw new AssertionError("download of " + id + " did not finish");
    }

    @Test
    public void anEpisodeDownloadsIntoTheAppsStorageAndASecondTapDeletesIt() {
        AppTestSupport.signIn();
        SeriesDetailActivity series = series();
        download(series, 0);
        Content row = finished("e-lantern-1-1");
        assertTrue(row.isOfflineContentUsable());
        // The backend was told the download completed.
        assertEquals("COMPLETED", BackendServer.get().downloadStates().get("e-lantern-1-1"));
        // More than one entry under downloads shows that the stream was actually stored, not just
        // that the row was marked.
        assertTrue(new File(DownloadHelper2.getDownloadDirectory(ApplicationProvider.getApplicationContext()), "downloads").list().length > 1);

        // the same title again: the code offers to delete the copy
        tapDownload(series, 0);
        // Confirms the offer to delete the copy.
        dialog().findViewById(R.id.button_positive).performClick();
        // Deletion also runs through the service, so services are run on each check until the row
        // is gone.
        AppTestSupport.await(() -> {
            AppTestSupport.runStartedServices();
            return OfflineDatabase.getInstance().getContentById("e-lantern-1-1") == null;
        });
        // Deleting also clears the state kept at the backend.
        assertNull(BackendServer.get().downloadStates().get("e-lantern-1-1"));
    }

    @Test
    public void withoutNetworkNothingIsAskedAndANonFreeEpisodeIsRefusedByTheServer() {
        AppTestSupport.signIn();
        SeriesDetailActivity series = series();
        ConnectivityManager connectivity = (ConnectivityManager) ApplicationProvider.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The count of download-state requests is taken before the tap; the same count afterwards
        // shows that the tap sent nothing while offline.
        long asked = BackendServer.get().requestLog().stream().filter("POST /agw/set-download-state"::equals).count();
        tapDownload(series, 0);
        assertEquals(asked, BackendServer.get().requestLog().stream().filter("POST /agw/set-download-state"::equals).count());
        // The network is restored so the rest of the test can reach the server.
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // "The Key" is free, "Closing Time" needs a subscription: the server refuses its download
        SessionManager2.getInstance().setMobileDownloadAllowed(true);
        tapDownload(series, 1);
        dialog().findViewById(R.id.button_positive).performClick();
        // The refusal may surface either as an ErrorDialog or as a bottom sheet whose message
        // mentions a subscription; either one passes.
        AppTestSupport.await(() -> series.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof app.ui.ErrorDialog
                || f instanceof com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment && f.getView() != null
                && ((TextView) f.getView().findViewById(R.id.textview_message)).getText().toString().contains("subscription")));
        // A refused download leaves no offline row behind.
        assertNull(OfflineDatabase.getInstance().getContentById("e-lantern-1-2"));
    }

    @Test
    public void theServiceWaitsForWifiUntilTheOfflineSettingsAllowMobileData() {
        AppTestSupport.signIn();
        // The segment requests already logged are counted first, so only new fetches show up in
        // the comparison.
        long segments = BackendServer.get().requestLog().stream().filter(r -> r.startsWith("GET /media/vod/e-lantern-1-1/")).count();
        SeriesDetailActivity series = series();
        tapDownload(series, 0);
        dialog().findViewById(R.id.button_positive).performClick();
        AppTestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Ten rounds of 200 ms give the service two seconds of simulated time in which to start
        // fetching if it were going to.
        for (int i = 0; i < 10; i++) {
            AppTestSupport.runStartedServices();
            AppTestSupport.passTime(200);
        }
        // "Wi-Fi only" (the setting's default) on mobile data: the download waits, nothing is fetched
        assertEquals(0f, OfflineDatabase.getInstance().getContentById("e-lantern-1-1").getOfflineDownloadPercentage(), 0f);
        assertEquals(segments, BackendServer.get().requestLog().stream().filter(r -> r.startsWith("GET /media/vod/e-lantern-1-1/")).count());

        OfflineSettingsActivity settings = Robolectric.buildActivity(OfflineSettingsActivity.class).setup().get();
        // Turning Wi-Fi only off releases the waiting download, which must then finish without any
        // further tap.
        settings.findViewById(R.id.sw_offline_settings_only_wifi).performClick();
        finished("e-lantern-1-1");
        NotificationManager notifications = ApplicationProvider.getApplicationContext().getSystemService(NotificationManager.class);
        // the service's notice of the finished download, which names the episode
        assertTrue(shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> "Lantern Street | S1 | E1".equals(String.valueOf(n.extras.getCharSequence("android.bigText")))));
    }

    @Test
    public void theQualityKeptInTheOfflineSettingsIsTheOneDownloaded() {
        AppTestSupport.signIn();
        OfflineSettingsActivity settings = Robolectric.buildActivity(OfflineSettingsActivity.class).setup().get();
        // Remembering the quality and choosing HD stores the HD label as the offline quality.
        settings.findViewById(R.id.sw_offline_settings_remember_quality).performClick();
        settings.findViewById(R.id.rb_offline_settings_quality_hd).performClick();
        assertEquals(settings.getString(R.string.offlineQualityHD), SessionManager2.getInstance().getOfflineQuality());

        SessionManager2.getInstance().setMobileDownloadAllowed(true);
        SeriesDetailActivity series = series();
        tapDownload(series, 0);
        dialog().findViewById(R.id.button_positive).performClick();
        // no quality dialog: the kept quality, HD, is downloaded
        assertEquals(720, (int) finished("e-lantern-1-1").getContentDownloadedWidthHeight().second);
    }
}
