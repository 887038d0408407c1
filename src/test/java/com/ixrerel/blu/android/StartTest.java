package com.ixrerel.blu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.model.User;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import app.api.AgwApi;
import managers.SessionManager2;

/** The program's start: the launcher InitActivity, run against the stand-in backend, and where it leads. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static Intent nextStarted(Activity from) {
        AtomicReference<Intent> next = new AtomicReference<>();
        AppTestSupport.await(() -> {
            next.set(shadowOf(from).getNextStartedActivity());
            return next.get() != null;
        });
        return next.get();
    }

    private static void signIn() {
        AppTestSupport.loadConfig();
        AtomicReference<User> user = new AtomicReference<>();
        AgwApi.login(new StringBuilder("demo@example.com"), new StringBuilder("Demo1234"), false,
                new BaseCallbackAgw<User>() {
                    @Override
                    public void onSuccess(User signedIn) {
                        user.set(signedIn);
                    }

                    @Override
                    public void onFailure(BaseResponseAgw error) {
                    }
                });
        AppTestSupport.await(user);
        AppTestSupport.await(() -> SessionManager2.getInstance().hasSelectedProfile());
    }

    @Test
    public void aGuestGoesThroughTheVideoLandingPageToLanding() {
        Activity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        Intent video = nextStarted(init);
        assertEquals(VideoLandingPageActivity.class.getName(), video.getComponent().getClassName());

        Activity landing = Robolectric.buildActivity(VideoLandingPageActivity.class, video).setup().get();
        landing.findViewById(R.id.bt_video_landing_next).performClick();
        assertEquals(LandingActivity.class.getName(), nextStarted(landing).getComponent().getClassName());
    }

    @Test
    public void aSignedInUserWithAProfileGoesToTheProfilePicker() {
        signIn();

        Activity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        Intent picker = nextStarted(init);
        assertEquals(WhoWatchActivity.class.getName(), picker.getComponent().getClassName());
        // the picker is a consent host: OneTrustActivity runs the consent check as it opens
        WhoWatchActivity whoWatch = Robolectric.buildActivity(WhoWatchActivity.class, picker).setup().get();
        RecyclerView members = whoWatch.findViewById(R.id.rv_family_members);
        AppTestSupport.await(() -> members.getAdapter() != null && members.getAdapter().getItemCount() > 0);
    }

    private static void dropNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) ApplicationProvider.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    @Test
    public void withoutNetworkASignedInUserGoesToTheDownloads() {
        signIn();
        dropNetwork();
        Activity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        assertEquals(MyDownloadedActivity.class.getName(), nextStarted(init).getComponent().getClassName());
    }

    @Test
    public void withoutNetworkAGuestIsAskedToRetry() {
        dropNetwork();

        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        AppTestSupport.await(() -> init.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof CustomBottomSheetDialogFragment));
        assertTrue(shadowOf(init).getNextStartedActivity() == null);
    }
}
