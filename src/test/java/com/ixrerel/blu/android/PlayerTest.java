/*
 * Starts PlayerActivity from MainActivity the way the app's two watch paths do and checks playback
 * against BackendServer. The cases are resuming from a history record, heartbeats and history
 * posts, the skip-intro seek, loading a chosen subtitle, and a DRM title failing without Widevine.
 * Requests are counted from the server's request log before and after each action, so the checks
 * compare differences rather than totals. Server settings a test changes, the heartbeat interval
 * or a subscription, are reset in finally blocks. playFilm and startFilm are also used by
 * PlayerControlsTest.
 */
package com.ixrerel.blu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.brivolor.exoplayer.PlayerActivity;
import com.ixrerel.blu.android.retrofit.model.Content;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.playback.PlaybackLauncher;
import backend.BackendServer;
import lorravia.userhistory.model.collect.Movie;
import managers.SessionManager2;

/** The player, PlayerActivity on ExoPlayer, playing the stand-in's streams as the play gate starts it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /** A film from the home screen as its "watch" button plays it: its history first, then the gate, then the player. */
    static PlayerActivity playFilm(MainActivity main, String id) {
        // The container type replaces the movie type that detail sets before contentLauncher is
        // called.
        Content film = PlaybackTest.detail(id);
        film.setContentType(Content.CONTENT_TYPE_MOVIE_CONTAINER);
        // A fresh View serves as the clicked view; the intent the launcher starts is then read
        // back with started.
        film.contentLauncher(main, false, false, true, new View(main), null, null);
        return Robolectric.buildActivity(PlayerActivity.class, PlaybackTest.started(main)).setup().get();
    }

    /** A film as its detail screen's watch button plays it (no history lookup): the gate, then the player, from the start. */
    static PlayerActivity startFilm(MainActivity main, String id) {
        // The start time is 0, so startFilm always begins at the start, whatever history exists.
        PlaybackLauncher.create(main, PlaybackTest.detail(id), null, false, 0, null, null, null, null).play();
        return Robolectric.buildActivity(PlayerActivity.class, PlaybackTest.started(main)).setup().get();
    }

    /**
     * Counts the log entries equal to the method and path, for example "POST /stats/v2/heartbeat".
     */
    static long posted(String path) {
        return BackendServer.get().requestLog().stream().filter(path::equals).count();
    }

    @Test
    public void aFilmResumesFromItsHistoryReportsAsItPlaysAndEndsInRecommendations() {
        // Set to 5 before sign-in, so the 7000 ms below spans at least one interval; null in
        // finally removes the override.
        BackendServer.get().setAppConfigValue("heartbeatInterval", 5);
        try {
            AppTestSupport.signIn();
            // Baselines are taken after sign-in so earlier requests do not count.
            long collected = posted("POST /history/collect/movie"), heartbeats = posted("POST /stats/v2/heartbeat");
            // A history record at 5300 of 5400 is posted first and awaited as exactly one new
            // collect request, so the player has a position to resume from.
            new Movie.Builder().setUserId(SessionManager2.getInstance().getUser().getUserID()).setItemId("m-kite").setContainerId("m-kite")
                    .setDuration(5400).setCurrentTime(5300).build().collectMovie();
            AppTestSupport.await(() -> posted("POST /history/collect/movie") == collected + 1);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

            PlayerActivity player = playFilm(main, "m-kite");
            // The launch carries the history's 5300 as its start point.
            assertEquals(5300, player.getIntent().getIntExtra("contentCurrentTime", 0));
            AppTestSupport.passTime(7000);
            assertTrue(player.isReady());
            // After 7000 ms the position has advanced at least 5 from 5300.
            assertTrue(String.valueOf(player.getCurrentPosition()), player.getCurrentPosition() >= 5305);
            assertTrue(posted("POST /stats/v2/heartbeat") > heartbeats);
            // A v3 heartbeat stats event whose payload names m-kite in its ii field.
            assertTrue(BackendServer.get().statsEvents().stream().anyMatch(e -> "v3".equals(e[0]) && "heartbeat".equals(e[1]) && e[2].contains("\"ii\":\"m-kite\"")));
            // More collects than the one the test made itself, so the player posted history while
            // playing.
            assertTrue(posted("POST /history/collect/movie") > collected + 1);

            // the film's "next" tag: its last minute opens the recommendations
            AppTestSupport.passTime(45_000);
            // With the earlier 7000 ms, about 52 seconds have passed since 5300, which puts the
            // position in the final minute before 5400.
            Intent next = shadowOf(player).getNextStartedActivity();
            assertEquals(PlayerRecommendationActivity.class.getName(), next.getComponent().getClassName());
            assertFalse(next.getParcelableArrayListExtra("contents").isEmpty());
        } finally {
            BackendServer.get().setAppConfigValue("heartbeatInterval", null);
        }
    }

    @Test
    public void skipIntroJumpsToTheIntroEndAndReportsTheSeek() {
        AppTestSupport.signIn();
        PlayerActivity player = startFilm(Robolectric.buildActivity(MainActivity.class).setup().get(), "m-kite");
        long seeks = posted("POST /stats/v2/seek");
        // After 4000 ms the skip button is visible. Clicking it moves the position to at least 60,
        // and exactly one seek request follows.
        AppTestSupport.passTime(4000);
        View skip = player.findViewById(R.id.tv_player_skip_generic);
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        AppTestSupport.passTime(1000);
        assertTrue(String.valueOf(player.getCurrentPosition()), player.getCurrentPosition() >= 60);
        AppTestSupport.await(() -> posted("POST /stats/v2/seek") == seeks + 1);
    }

    @Test
    public void theSubtitleChosenInTheTrackDialogIsLoaded() {
        AppTestSupport.signIn();
        PlayerActivity player = startFilm(Robolectric.buildActivity(MainActivity.class).setup().get(), "m-kite");
        AppTestSupport.passTime(3000);
        View settings = player.findViewById(R.id.bt_player_settings);
        assertEquals(View.VISIBLE, settings.getVisibility());
        // Baseline count for the subtitle file, taken before the dialog is used.
        long subtitles = posted("GET /media/vod/m-kite/sub-tr.vtt");
        settings.performClick();
        AppTestSupport.passTime(500);
        // The options pager sits in the latest dialog shown; collect gathers the selectable tracks
        // across its pages, and the first one is clicked.
        View options = ShadowDialog.getLatestDialog().findViewById(R.id.vp_player_options_dialog);
        List<View> tracks = new ArrayList<>();
        collect(options, tracks);
        tracks.get(0).performClick();
        AppTestSupport.passTime(2000);
        // More fetches of sub-tr.vtt than before show that the chosen subtitle was loaded.
        assertTrue(posted("GET /media/vod/m-kite/sub-tr.vtt") > subtitles);
    }

    /** The options of the dialog's pages that can be chosen (a track the device plays). */
    private static void collect(View v, List<View> tracks) {
        // Only a CheckedTextView with a tag counts. The walk is depth-first in child order, so
        // tracks.get(0) is the first such view in the layout.
        if (v instanceof CheckedTextView && v.getTag() != null) tracks.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), tracks);
    }

    @Test
    public void aProtectedTitleBuildsItsLicenceRequestAndStopsWhereTheDeviceHasNoWidevine() {
        // The subscription lets the gate pass this title; it is cleared in finally.
        BackendServer.get().setSubscription("demo@example.com", "monthly");
        try {
            AppTestSupport.signIn();
            PlayerActivity player = startFilm(Robolectric.buildActivity(MainActivity.class).setup().get(), "m-northbound");
            // The launch carries widevine as the DRM scheme.
            assertEquals("widevine", player.getIntent().getStringExtra("drmScheme"));
            AppTestSupport.passTime(2000);
            // the licence request needs the device's Widevine, which Robolectric does not have: the player reports the DRM error
            assertTrue(player.isError());
            // The player reports its ExoPlayer error as an android-exoplayer-log stats event whose
            // payload contains the DRM error code.
            assertTrue(BackendServer.get().statsEvents().stream()
                    .anyMatch(e -> "android-exoplayer-log".equals(e[1]) && e[2].contains("ERROR_CODE_DRM_SYSTEM_ERROR")));
        } finally {
            BackendServer.get().setSubscription("demo@example.com", null);
        }
    }
}
