/*
 * Drives PlaybackLauncher from real activities under Robolectric and checks what each outcome puts
 * on screen: a started PlayerActivity with its extras, a subscription PosterDialog, an AuthFlow
 * register screen, an ErrorDialog leading to payment info, a parental bottom sheet, or a blackout
 * message. The static helpers are shared with the other player tests. detail fetches a Content
 * through AgwApi, and home signs in and walks the profile picker to MainActivity. play calls the
 * launcher, while started and shown poll until an activity or fragment appears. Backend state a
 * test changes, such as a subscription, is put back in a finally block because BackendServer.get()
 * is shared by every test.
 */
package com.ixrerel.blu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivolor.exoplayer.PlayerActivity;
import com.google.gson.Gson;
import com.ixrerel.blu.android.retrofit.model.BlackoutDate;
import com.ixrerel.blu.android.retrofit.model.Content;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.model.Epg;
import com.ixrerel.blu.android.retrofitagw.model.User;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import app.api.AgwApi;
import app.playback.PlaybackLauncher;
import app.ui.AuthFlow;
import app.ui.ErrorDialog;
import app.widget.PosterDialog;
import backend.BackendServer;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;
import managers.SessionManager2;

/** The play gate, PlaybackLauncher: each branch it has, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * Fetches a title's detail through AgwApi and blocks until the callback has delivered it, then
     * marks it as a movie so the launcher treats it as a film.
     */
    static Content detail(String id) {
        AtomicReference<Content> content = new AtomicReference<>();
        AgwApi.getContentDetail(id, new BaseCallbackAgw<Content>() {
            @Override
            public void onSuccess(Content c) {
                content.set(c);
            }

            // A failure sets nothing, so the reference stays empty and the wait below gets no
            // Content.
            @Override
            public void onFailure(BaseResponseAgw error) {
            }
        });
        Content movie = AppTestSupport.await(content);
        // what Content.contentLauncher sets before it hands a film to the launcher
        movie.setContentType(Content.CONTENT_TYPE_MOVIE);
        return movie;
    }

    /** The screen the host started next, once the gate's answer has come. */
    static Intent started(android.app.Activity host) {
        // Polls the host's shadow. getNextStartedActivity removes the intent it returns, so each
        // result is kept in next, and a started screen can be read through this helper only once.
        AtomicReference<Intent> next = new AtomicReference<>();
        AppTestSupport.await(() -> {
            next.set(shadowOf(host).getNextStartedActivity());
            return next.get() != null;
        });
        return next.get();
    }

    /**
     * Polls the fragment manager until a fragment of the given class is attached and returns the
     * first one found. This lets tests wait for sheets and dialogs that appear only after an
     * asynchronous answer.
     */
    static <T extends Fragment> T shown(MainActivity host, Class<T> type) {
        AtomicReference<T> found = new AtomicReference<>();
        AppTestSupport.await(() -> {
            host.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst()
                    .ifPresent(f -> found.set(type.cast(f)));
            return found.get() != null;
        });
        return found.get();
    }

    static void play(MainActivity host, Content content) {
        // Launches with no channel and the flag false, starting at the content's own current time.
        // The blackout test instead fills the channel slot, passes true and leaves the content
        // null.
        PlaybackLauncher.create(host, content, null, false, content.getCurrentTime(), null, null, null, null).play();
    }

    /** From the launcher, signed in: the profile picker, the profile of that name, the tab shell. */
    static MainActivity home(String profile) {
        AppTestSupport.signIn();
        // InitActivity, once signed in, starts the profile picker; the intent it started is read
        // with started and used to build WhoWatchActivity.
        WhoWatchActivity picker = Robolectric.buildActivity(WhoWatchActivity.class,
                started(Robolectric.buildActivity(InitActivity.class).setup().get())).setup().get();
        RecyclerView members = picker.findViewById(R.id.rv_family_members);
        // Waits for at least two member rows, because the tests choose between profiles, and
        // settles before the names are read.
        AppTestSupport.await(() -> members.getChildCount() > 1);
        AppTestSupport.settle();
        // Every row whose name equals profile is clicked; if none matches, nothing is clicked and
        // started(picker) finds no intent to build MainActivity from.
        for (int i = 0; i < members.getChildCount(); i++) {
            TextView name = members.getChildAt(i).findViewById(R.id.member_full_name);
            if (profile.contentEquals(name.getText())) members.getChildAt(i).findViewById(R.id.memberLyt).performClick();
        }
        // MainActivity is built from the intent the picker started after the click, so it opens
        // with the chosen profile.
        return Robolectric.buildActivity(MainActivity.class, started(picker)).setup().get();
    }

    @Test
    public void aFreeLiveChannelOnTheHomeRowOpensThePlayer() {
        MainActivity main = home("Demo");
        // The live row loads after MainActivity is set up, so the test waits until a live poster
        // exists and clicks the first one found.
        AtomicReference<View> poster = new AtomicReference<>();
        AppTestSupport.await(() -> {
            poster.set(main.findViewById(R.id.iv_live_collection_item_poster));
            return poster.get() != null;
        });
        poster.get().performClick();

        Intent player = started(main);
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(BackendServer.url() + "/media/live-one.m3u8", player.getStringExtra("contentMediaUrl"));
        // The default of true means this passes only if the launcher sets isVod to false
        // explicitly; the absent drmScheme means the live stream plays without DRM.
        assertFalse(player.getBooleanExtra("isVod", true));
        assertNull(player.getStringExtra("drmScheme"));
    }

    @Test
    public void entitlementFollowsTheSubscriptionThatOnlyATestSets() {
        AppTestSupport.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Signed in but with no subscription set, so the gate refuses this title.
        play(main, detail("m-harbour"));
        // refused: the subscription poster, and no player
        AppTestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof PosterDialog && ShadowDialog.getLatestDialog().isShowing());
        // No player was started alongside the refusal poster.
        assertNull(shadowOf(main).getNextStartedActivity());

        // The finally block clears the subscription again so tests that expect a refusal are not
        // affected by this one.
        BackendServer.get().setSubscription("demo@example.com", "monthly");
        try {
            play(main, detail("m-harbour"));
            Intent player = started(main);
            assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
            // The whole URL, query included, is compared, so any change in the parameters the
            // launcher appends fails here.
            assertEquals(BackendServer.url() + "/media/vod/m-harbour.mpd?bandwidth=-1&height=-1&width=-1&subtitles=vtt&hevc=false",
                    player.getStringExtra("contentMediaUrl"));
            assertEquals("Harbour Lights", player.getStringExtra("contentTitle"));
            // Here the default is false, so isVod must have been set true for the film.
            assertTrue(player.getBooleanExtra("isVod", false));
            assertNull(player.getStringExtra("drmScheme"));
            // The player also receives a non-empty recommendationContents list along with the
            // stream.
            assertFalse(player.getParcelableArrayListExtra("recommendationContents").isEmpty());
        } finally {
            BackendServer.get().setSubscription("demo@example.com", null);
        }
    }

    @Test
    public void aGuestIsAskedToSignUp() {
        // Only the config is loaded and no one signs in, so the launcher sees a guest.
        AppTestSupport.loadConfig();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        play(main, detail("m-kite"));
        // The AuthFlow fragment's arguments carry its LoginMode; REGISTER means the guest is
        // offered sign-up rather than login.
        assertEquals(AuthFlow.LoginMode.REGISTER, AuthFlow.LoginMode.detachFrom(shown(main, AuthFlow.class).getArguments()));
    }

    @Test
    public void aSuspendedSubscriptionSendsTheOwnerToThePaymentInfo() {
        // Both flags are set before sign-in so the session sees the suspended subscription from
        // the start; finally undoes them in reverse order.
        BackendServer.get().setSubscription("demo@example.com", "monthly");
        BackendServer.get().setSubscriptionSuspended("demo@example.com", true);
        try {
            AppTestSupport.signIn();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            play(main, detail("m-kite"));
            // The ErrorDialog's positive button is what leads the owner to PaymentInfoActivity.
            shown(main, ErrorDialog.class).getView().findViewById(R.id.button_positive).performClick();
            assertEquals(PaymentInfoActivity.class.getName(), started(main).getComponent().getClassName());
        } finally {
            BackendServer.get().setSubscriptionSuspended("demo@example.com", false);
            BackendServer.get().setSubscription("demo@example.com", null);
        }
    }

    @Test
    public void aKidsProfileGetsTheParentalPopupForAnAdultTitle() {
        // The Kid profile is chosen through the picker, and m-harbour is the title its parental
        // check refuses.
        MainActivity main = home("Kid");
        play(main, detail("m-harbour"));
        // Confirming the bottom sheet returns to the profile picker and finishes MainActivity.
        shown(main, CustomBottomSheetDialogFragment.class).getView().findViewById(R.id.button_positive).performClick();
        assertEquals(WhoWatchActivity.class.getName(), started(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aBlackoutWindowStopsPlaybackWithItsMessage() {
        AppTestSupport.signIn();
        AtomicReference<ArrayList<Epg>> epg = new AtomicReference<>();
        // Fetches the EPG channel list; the first channel is given a blackout window.
        AgwApi.getEpg(new BaseCallbackAgw<ArrayList<Epg>>() {
            @Override
            public void onSuccess(ArrayList<Epg> channels) {
                epg.set(channels);
            }

            @Override
            public void onFailure(BaseResponseAgw error) {
            }
        });
        Epg channel = AppTestSupport.await(epg).get(0);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        // The window runs from one hour before now to one hour after (3,600,000 ms each way),
        // formatted to the minute. Cutting off the seconds cannot move now outside it.
        long now = System.currentTimeMillis();
        // The BlackoutDate is built by Gson from JSON holding begin and end strings in that minute
        // format.
        channel.setBlackoutDates(new ArrayList<>(java.util.List.of(new Gson().fromJson(String.format("{\"begin\":\"%s\",\"end\":\"%s\"}",
                f.format(new Date(now - 3_600_000)), f.format(new Date(now + 3_600_000))), BlackoutDate.class))));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Plays the channel with no content and the flag true, at time 0.
        PlaybackLauncher.create(main, null, channel, true, 0, null, null, null, null).play();
        TextView message = shown(main, CustomBottomSheetDialogFragment.class).getView().findViewById(R.id.textview_message);
        // The message must name the channel's title; on failure the assertion shows the actual
        // text.
        assertTrue(message.getText().toString(), message.getText().toString().contains(channel.getTitle()));
        // Even after another second no activity has started, so the blackout stops playback rather
        // than delaying it.
        AppTestSupport.passTime(1000);
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
