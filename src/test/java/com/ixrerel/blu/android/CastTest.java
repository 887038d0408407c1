package com.ixrerel.blu.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaTrack;
import com.ixrerel.blu.android.cast.CustomExpandedControllerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.playback.PlaybackLauncher;
import backend.BackendServer;
import managers.SessionManager2;

/** Cast: with a Cast session on, the play gate hands the title to the Cast device; the expanded controller and its track chooser work on it. */
@RunWith(RobolectricTestRunner.class)
public class CastTest {

    @After
    public void disconnect() throws Exception {
        CastStandIn.disconnect();
    }

    @Test
    public void theGateLoadsTheTitleOnTheCastDeviceWhoseControllerChoosesItsSubtitles() throws Exception {
        AppTestSupport.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Connected after MainActivity is set up and before play is asked for, so the gate finds a
        // Cast session when it chooses where to play.
        CastStandIn.connect();
        PlaybackLauncher.create(main, PlaybackTest.detail("m-kite"), null, false, 120, null, null, null, null).play();
        // The load reaches the receiver asynchronously, so the test waits on the recorded list
        // rather than reading it while it may still be empty.
        AppTestSupport.await(() -> !CastStandIn.loaded.isEmpty());

        MediaLoadRequestData request = CastStandIn.loaded.get(0);
        MediaInfo media = request.getMediaInfo();
        assertEquals(BackendServer.url() + "/media/m-kite.mpd", media.getContentId());
        assertEquals("The Paper Kite", media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        // The 120 passed to create arrives as a start time of 120000 ms.
        assertEquals(120_000, request.getCurrentTime());
        JSONObject custom = media.getCustomData();
        // The custom data carries the config's getWdvnProxyUrl value as licenseUrl, with the
        // content id and the signed-in user's bearer token as license headers.
        assertEquals(SessionManager2.getInstance().getConfig().getWdvnProxyUrl(), custom.getString("licenseUrl"));
        assertEquals("m-kite", custom.getJSONObject("licenseHeaders").getString("X-Content-Id"));
        assertEquals("Bearer " + SessionManager2.getInstance().getAccessToken(), custom.getJSONObject("licenseHeaders").getString("X-Auth-User"));
        assertEquals(MediaTrack.TYPE_TEXT, media.getMediaTracks().get(0).getType());

        // the load succeeded: the expanded controller opens, and its first button the track chooser
        Intent controller = shadowOf(main).getNextStartedActivity();
        assertEquals(CustomExpandedControllerActivity.class.getName(), controller.getComponent().getClassName());
        // Built from the started intent, so the controller runs with the extras the app gave it.
        CustomExpandedControllerActivity expanded = Robolectric.buildActivity(CustomExpandedControllerActivity.class, controller).setup().get();
        expanded.getButtonImageViewAt(0).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView tracks = find(chooser);
        assertEquals(2, tracks.getAdapter().getCount()); // off, Türkçe
        // Row 1 is the first subtitle after the off row.
        tracks.getAdapter().getView(1, null, tracks).performClick();
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the posted track selection run before the check.
        AppTestSupport.passTime(100);
        // The chosen subtitle reached the receiver as track id 0, and the controller's track
        // button is still shown afterwards.
        assertArrayEquals(new long[]{0}, CastStandIn.activeTracks);
        assertTrue(expanded.getButtonImageViewAt(0).isShown());
    }

    /**
     * Breadth-first search from the dialog's decor view. The first ListView found is taken as the
     * chooser's list, and a dialog without one fails the test.
     */
    private static ListView find(AlertDialog dialog) {
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
        views.add(dialog.getWindow().getDecorView());
        while (!views.isEmpty()) {
            android.view.View v = views.poll();
            if (v instanceof ListView) return (ListView) v;
            if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) views.add(((android.view.ViewGroup) v).getChildAt(i));
        }
        throw new AssertionError("no track list");
    }
}
