/*
 * Exercises the downloads list against the offline database, starting from a series episode
 * downloaded through DownloadsTest. One test takes the device offline and follows start-up into
 * the list, plays the episode while counting backend media requests, and checks that pausing
 * leaves a history record in the offline database. The other test expires a copy's licence, renews
 * it through the confirmation sheet, opens the series detail, and shows that deleting has no
 * effect while offline but completes once the network is back and the started services run.
 * Connectivity is switched through the Robolectric ConnectivityManager shadow, and the earlier
 * network is handed back so it can be restored.
 */
package com.ixrerel.blu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.brivolor.exoplayer.PlayerActivity;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;
import com.ixrerel.blu.android.retrofit.model.Content;

import org.junit.Test;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.offline2.OfflineDatabase;
import backend.BackendServer;

/** The downloads list and offline mode: MyDownloadedActivity with MyDownloadedFragment, its rows, offline play and history. */
@RunWith(RobolectricTestRunner.class)
public class MyDownloadsTest {

    /**
     * Returns the active network before clearing it, so a caller can put it back through the same
     * shadow later. A null active network is what makes the app treat the device as offline.
     */
    static NetworkInfo dropNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) ApplicationProvider.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        return network;
    }

    static MyDownloadedActivity downloaded(Intent intent) {
        MyDownloadedActivity list = Robolectric.buildActivity(MyDownloadedActivity.class, intent).setup().get();
        // Lets 300 ms of scheduled work run so the list can load its rows before the caller reads
        // them.
        AppTestSupport.passTime(300);
        return list;
    }

    static RecyclerView rows(MyDownloadedActivity list) {
        return list.findViewById(R.id.rv_downloaded_content);
    }

    @Test
    public void offlineTheStartOpensTheDownloadsWhoseEpisodePlaysFromTheAppsStorageAndKeepsItsHistory() {
        AppTestSupport.signIn();
        // Downloads the first episode of the series and marks it finished, so it appears in the
        // list as playable content.
        DownloadsTest.download(DownloadsTest.series(), 0);
        DownloadsTest.finished("e-lantern-1-1");

        dropNetwork();
        // With no network, the start screen's next activity is the downloads list, and its intent
        // is used to build it.
        MyDownloadedActivity list = downloaded(PlaybackTest.started(Robolectric.buildActivity(InitActivity.class).setup().get()));
        assertEquals("Lantern Street", ((TextView) list.findViewById(R.id.tv_downloaded_series_title)).getText().toString());
        // The storage detail starts with the count of downloaded items, here one.
        assertTrue(((TextView) list.findViewById(R.id.tv_downloaded_series_storage_detail)).getText().toString().startsWith("1 "));
        assertEquals(1, rows(list).getChildCount());

        // Counts media requests for the episode before play, so the check after play can show that
        // none were added.
        int fetched = (int) BackendServer.get().requestLog().stream().filter(r -> r.startsWith("GET /media/vod/e-lantern-1-1")).count();
        rows(list).getChildAt(0).findViewById(R.id.iv_series_detail_episode_item_play_icon).performClick();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, PlaybackTest.started(list)).setup().get();
        // Runs five seconds of scheduled work so the player can load the stored copy and advance.
        AppTestSupport.passTime(5000);
        assertTrue(player.isOfflineContent());
        assertTrue(player.getCurrentPosition() >= 4);
        // everything came from the app's storage
        assertEquals(fetched, BackendServer.get().requestLog().stream().filter(r -> r.startsWith("GET /media/vod/e-lantern-1-1")).count());

        // the history of an offline watch is kept for the network's return
        player.onPause();
        assertEquals("e-lantern-1-1", OfflineDatabase.getInstance().getEpisodeBulk().getEpisodeBulkEntities().get(0).getItemId());
    }

    static android.view.View sheetButton(MyDownloadedActivity list, int button) {
        AtomicReference<CustomBottomSheetDialogFragment> sheet = new AtomicReference<>();
        AppTestSupport.await(() -> {
            // Keeps the last showing bottom sheet, so a newer sheet is preferred over an older one
            // that may still be attached.
            list.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof CustomBottomSheetDialogFragment
                    && ((CustomBottomSheetDialogFragment) f).getDialog() != null && ((CustomBottomSheetDialogFragment) f).getDialog().isShowing())
                    .reduce((first, last) -> last).ifPresent(f -> sheet.set((CustomBottomSheetDialogFragment) f));
            return sheet.get() != null;
        });
        // Returns null if the sheet has no view or no such button, and the caller's click would
        // then throw.
        return sheet.get().getView().findViewById(button);
    }

    @Test
    public void anExpiredCopyIsRenewedItsDetailOpensAndItIsDeletedOnlyWithNetwork() {
        AppTestSupport.signIn();
        DownloadsTest.download(DownloadsTest.series(), 0);
        Content row = DownloadsTest.finished("e-lantern-1-1");
        // Setting both licence end dates to -60 and saving leaves the copy unusable, so tapping
        // play offers renewal instead of playback.
        row.setOfflineLicenseEndDate(-60);
        row.setOfflineLicensePlayEndDate(-60);
        OfflineDatabase.getInstance().saveContent(row);

        MyDownloadedActivity list = downloaded(new Intent(ApplicationProvider.getApplicationContext(), MyDownloadedActivity.class));
        rows(list).getChildAt(0).findViewById(R.id.iv_series_detail_episode_item_play_icon).performClick();
        sheetButton(list, R.id.button_positive).performClick(); // renew the licence
        row = OfflineDatabase.getInstance().getContentById("e-lantern-1-1");
        assertTrue(row.isOfflineContentUsable());
        // A single renewal moves the renew count from 0 to 1 and makes the copy usable again.
        assertEquals(1, row.getOfflineLicenseRenewCount());

        list.findViewById(R.id.tv_downloaded_detail).performClick();
        Intent detail = PlaybackTest.started(list);
        assertEquals(SeriesDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail link opens the series that owns the episode, not the episode itself.
        assertEquals("s-lantern", detail.getStringExtra(SeriesDetailActivity.EXTRA_ID));

        // Keeps the earlier network so it can be restored after the offline attempt.
        NetworkInfo network = dropNetwork();
        rows(list).getChildAt(0).findViewById(R.id.fl_series_detail_episode_item_offline_action_area).performClick();
        sheetButton(list, R.id.button_positive).performClick();
        // Confirming the delete while offline leaves the row in place.
        assertTrue(OfflineDatabase.getInstance().getContentById("e-lantern-1-1") != null);
        // Restores the saved network, after which the same tap and confirmation go ahead.
        shadowOf((ConnectivityManager) ApplicationProvider.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        rows(list).getChildAt(0).findViewById(R.id.fl_series_detail_episode_item_offline_action_area).performClick();
        sheetButton(list, R.id.button_positive).performClick();
        AppTestSupport.await(() -> {
            // The deletion runs in a started service, so each poll runs pending services before
            // checking the row.
            AppTestSupport.runStartedServices();
            return OfflineDatabase.getInstance().getContentById("e-lantern-1-1") == null;
        });
        // the deleted state reaches the stand-in on its own request
        AppTestSupport.await(() -> BackendServer.get().downloadStates().get("e-lantern-1-1") == null);
    }
}
