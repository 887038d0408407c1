/*
 * Follows the trailer from launch to close. The trailer's launcher starts an activity, and that
 * intent, with its clip URL, is fed to a VideoViewActivity. The prepared and completion callbacks
 * are then fired by hand through Robolectric's video shadow. A second player, built from the same
 * intent, checks that back closes it.
 */
package com.ixrerel.blu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import com.ixrerel.blu.android.retrofit.model.Content;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import backend.BackendServer;

/** The clip player, VideoViewActivity: a series' trailer plays in its VideoView; the clip's end and back close it. */
@RunWith(RobolectricTestRunner.class)
public class VideoViewTest {

    @Test
    public void aTrailerPlaysInTheVideoViewAndItsEndClosesIt() {
        AppTestSupport.loadConfig();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Content trailer = PlaybackTest.detail("s-lantern").getTrailers().get(0);
        // The launcher starts an activity from main rather than returning anything, so the next
        // line reads that intent back from main's shadow.
        trailer.contentLauncher(main, false, false, false, null, null, null);
        Intent clip = shadowOf(main).getNextStartedActivity();
        assertEquals(BackendServer.url() + "/media/clip-lantern.m3u8", clip.getStringExtra("url"));

        // Built from the very intent that the launcher started, so the player gets the same url
        // extra that was just asserted.
        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, clip).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.vw_trailer));
        assertEquals(clip.getStringExtra("url"), video.getVideoURIString());
        // Robolectric's video view stands for the device's player: it reports the clip prepared, then ended
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Only onPrepared hides the loading view, so this holds after the call above and is not
        // asserted before it.
        assertEquals(View.GONE, player.findViewById(R.id.loading_view).getVisibility());
        video.getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());

        // A fresh player, because the first one is already finishing; back on a newly set-up
        // player must close it by itself.
        player = Robolectric.buildActivity(VideoViewActivity.class, clip).setup().get();
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }
}
