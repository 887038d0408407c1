package com.ixrerel.blu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.brivolor.exoplayer.PlayerActivity;
import com.ixrerel.blu.android.retrofit.model.Content;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.BackendServer;
import lorravia.userhistory.model.collect.Movie;
import managers.SessionManager2;

/** The player, PlayerActivity on ExoPlayer, playing the stand-in's streams as the play gate starts it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /** A film from the home screen as its "watch" button plays it: its history first, then the gate, then the player. */
    static PlayerActivity playFilm(MainActivity main, String id) {
        Content film = PlaybackTest.detail(id);
        film.setContentType(Content.CONTENT_TYPE_MOVIE_CONTAINER);
        film.contentLauncher(main, false, false, true, new View(main), null, null);
        return Robolectric.buildActivity(PlayerActivity.class, PlaybackTest.started(main)).setup().get();
    }

    static long posted(String path) {
        return BackendServer.get().requestLog().stream().filter(path::equals).count();
    }

    @Test
    public void aFilmResumesFromItsHistoryReportsAsItPlaysAndEndsInRecommendations() {
        BackendServer.get().setAppConfigValue("heartbeatInterval", 5);
        try {
            AppTestSupport.signIn();
            new Movie.Builder().setUserId(SessionManager2.getInstance().getUser().getUserID()).setItemId("m-kite").setContainerId("m-kite")
                    .setDuration(5400).setCurrentTime(5300).build().collectMovie();
            AppTestSupport.await(() -> posted("POST /history/collect/movie") == 1);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

            PlayerActivity player = playFilm(main, "m-kite");
            assertEquals(5300, player.getIntent().getIntExtra("contentCurrentTime", 0));
            AppTestSupport.passTime(7000);
            assertTrue(player.isReady());
            assertTrue(String.valueOf(player.getCurrentPosition()), player.getCurrentPosition() >= 5305);
            assertTrue(posted("POST /stats/v2/heartbeat") > 0);
            assertTrue(posted("POST /stats/v3/heartbeat") > 0);
            assertTrue(posted("POST /history/collect/movie") > 1);

            // the film's "next" tag: its last minute opens the recommendations
            AppTestSupport.passTime(45_000);
            Intent next = shadowOf(player).getNextStartedActivity();
            assertEquals(PlayerRecommendationActivity.class.getName(), next.getComponent().getClassName());
            assertFalse(next.getParcelableArrayListExtra("contents").isEmpty());
        } finally {
            BackendServer.get().setAppConfigValue("heartbeatInterval", null);
        }
    }
}
