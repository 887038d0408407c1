/*
 * Plays a film and a live channel in PlayerActivity and works its control view by clicks. The
 * effects are checked through the player's position, its live and ready state, and the stats
 * events BackendServer records. The controls are brought up by a touch before they are used. Time
 * moves only through AppTestSupport.passTime, so every position check follows an explicit wait.
 * Films start through PlayerTest.startFilm, and the live channel through PlaybackTest.home and
 * started.
 */
package com.ixrerel.blu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivolor.exoplayer.PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The player's controls, PlayerControlView: shown by a touch, they pause, step, seek and switch live channels. */
@RunWith(RobolectricTestRunner.class)
public class PlayerControlsTest {

    /**
     * A single ACTION_DOWN at (1,1) on the root view, with no up event, followed by 300 ms so the
     * controls can appear before a button is clicked.
     */
    static void touch(PlayerActivity player) {
        View root = player.findViewById(R.id.player_root_view);
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        AppTestSupport.passTime(300);
    }

    /**
     * Each stats event is an array whose element 1 holds the event name; the result is true once
     * any recorded event has that name.
     */
    static boolean stat(String name) {
        return BackendServer.get().statsEvents().stream().anyMatch(e -> name.equals(e[1]));
    }

    @Test
    public void theControlsPauseStepAndSeekAFilm() {
        AppTestSupport.signIn();
        PlayerActivity player = PlayerTest.startFilm(Robolectric.buildActivity(MainActivity.class).setup().get(), "m-kite");
        AppTestSupport.passTime(3000);
        touch(player);
        // Positions are read in the same units the player reports for contentCurrentTime.
        int before = player.getCurrentPosition();
        player.findViewById(R.id.bt_player_controller_forward).performClick();
        // Forward adds at least 10. Rewind then brings the position below before + 10, without
        // requiring an exact return to before.
        assertTrue(player.getCurrentPosition() >= before + 10);
        player.findViewById(R.id.bt_player_controller_rewind).performClick();
        assertTrue(player.getCurrentPosition() < before + 10);
        // Stats reach the backend asynchronously, so both events are awaited rather than checked
        // at once.
        AppTestSupport.await(() -> stat("player-fast-forward") && stat("player-fast-rewind"));

        player.findViewById(R.id.bt_player_controller_play_pause).performClick();
        assertFalse(player.isPlaying());
        int paused = player.getCurrentPosition();
        AppTestSupport.passTime(3000);
        // While paused, 3000 ms of time leaves the position exactly where it was.
        assertEquals(paused, player.getCurrentPosition());
        // A second touch, so the play/pause click that resumes is made with the controls shown;
        // after 2000 ms the position has passed paused.
        touch(player);
        player.findViewById(R.id.bt_player_controller_play_pause).performClick();
        AppTestSupport.passTime(2000);
        assertTrue(player.getCurrentPosition() > paused);
        AppTestSupport.await(() -> stat("pause"));

        // a drag on the seek bar to its middle
        SeekBar bar = player.findViewById(R.id.sb_player_controller_progress);
        // Calling the listener with fromUser true acts as a user drag, and 500 is taken as the
        // bar's middle.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 500, true);
        AppTestSupport.passTime(1000);
        // Expects 2700 within 2, half of the 5400 that PlayerTest records as m-kite's duration; on
        // failure the message shows the actual position.
        assertTrue(String.valueOf(player.getCurrentPosition()), Math.abs(player.getCurrentPosition() - 2700) <= 2);
    }

    @Test
    public void aLiveChannelGoesBackToLiveAndSwitchesOnTheChannelStrip() {
        MainActivity main = PlaybackTest.home("Demo");
        AppTestSupport.await(() -> main.findViewById(R.id.iv_live_collection_item_poster) != null);
        main.findViewById(R.id.iv_live_collection_item_poster).performClick();
        // The player is built from the intent the live poster click started on MainActivity.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, PlaybackTest.started(main)).setup().get();
        AppTestSupport.passTime(3000);
        assertTrue(player.isReady());
        // the player starts three segments behind the live edge: the controls' back-to-live goes to it
        assertFalse(player.isLive());
        touch(player);
        // The back-to-live area in the controls moves the player to the live edge.
        player.findViewById(R.id.ll_player_back_to_live_area).performClick();
        AppTestSupport.passTime(500);
        assertTrue(player.isLive());
        // Two rewinds take the position off the live edge, and the separate back-to-live button
        // brings it back.
        player.findViewById(R.id.bt_player_controller_rewind).performClick();
        player.findViewById(R.id.bt_player_controller_rewind).performClick();
        AppTestSupport.passTime(500);
        assertFalse(player.isLive());
        player.findViewById(R.id.bt_player_back_to_live).performClick();
        AppTestSupport.passTime(500);
        assertTrue(player.isLive());

        RecyclerView channels = player.findViewById(R.id.rv_player_controller_live_channel);
        // The strip holds two channels. Clicking the second row's poster switches the player to
        // it, and the title and ready state are checked after 3000 ms.
        assertEquals(2, channels.getAdapter().getItemCount());
        channels.getChildAt(1).findViewById(R.id.iv_live_collection_item_poster).performClick();
        AppTestSupport.passTime(3000);
        assertEquals("Nature 24", ((TextView) player.findViewById(R.id.tv_player_content_title)).getText().toString());
        assertTrue(player.isReady());
        // The switch is also reported as a player-item-change stats event.
        AppTestSupport.await(() -> stat("player-item-change"));
    }
}
