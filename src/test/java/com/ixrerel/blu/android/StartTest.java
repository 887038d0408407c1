/*
 * Checks where the app's start leads, from the launcher InitActivity, against the backend that
 * TestApp starts. Robolectric only records what an activity starts, so each test builds an
 * activity by hand, reads the intent it started through AppTestSupport.startedFrom, asserts its
 * target and builds the next activity from that intent. Answers from the backend arrive on other
 * threads, so the tests wait for them with AppTestSupport.await instead of asserting at once. The
 * backend is shared through BackendServer.get(), so a test that changes its country or config puts
 * the value back in a finally block.
 */
package com.ixrerel.blu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.brivolor.exoplayer.services.ContentDownloadService;
import com.ixrerel.blu.android.application.TestApp;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.ServerSocket;

import java.util.concurrent.atomic.AtomicReference;

import app.offline2.OfflineDatabase;
import app.ui.LanguageChoiceDialog;
import backend.BackendServer;
import config.ConfigClient;
import lorravia.userhistory.model.collect.Movie;
import managers.SessionManager2;

/** The program's start: the launcher InitActivity, run against the stand-in backend, and where it leads. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** A guest's start from the launcher, through the video landing page, to the landing screen. */
    private static LandingActivity landing() {
        // A fresh guest start from the launcher, which must lead to the video landing page.
        Activity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        Intent video = AppTestSupport.startedFrom(init);
        assertEquals(VideoLandingPageActivity.class.getName(), video.getComponent().getClassName());

        Activity videoLanding = Robolectric.buildActivity(VideoLandingPageActivity.class, video).setup().get();
        // Its next button leads on to the landing screen.
        videoLanding.findViewById(R.id.bt_video_landing_next).performClick();
        Intent landing = AppTestSupport.startedFrom(videoLanding);
        assertEquals(LandingActivity.class.getName(), landing.getComponent().getClassName());
        LandingActivity shown = Robolectric.buildActivity(LandingActivity.class, landing).setup().get();
        // the landing's products answer (else it would reach the next test's screen)
        TextView products = shown.findViewById(R.id.tv_landing_first_item);
        // Waits until the products answer has filled the first item.
        AppTestSupport.await(() -> products.getText().length() > 0);
        return shown;
    }

    @Test
    public void aGuestGoesThroughTheVideoLandingPageToLanding() {
        LandingActivity landing = landing();
        // A guest sees the login entry on the landing screen.
        assertEquals(View.VISIBLE, landing.findViewById(R.id.tv_landing_login).getVisibility());
    }

    @Test
    public void theConsentBannerChoiceIsStoredPerCategory() {
        landing();
        // The consent banner appears after landing's own start, so the test waits until an alert
        // dialog is actually showing.
        AppTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The positive button grants consent, and storing the choice happens asynchronously, hence
        // the wait.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.await(() -> SessionManager2.getInstance().isOneTrustConsentSaved());
        // Both categories must be recorded as given, each on its own.
        assertTrue(SessionManager2.getInstance().isCategoryConsentGiven("C0002"));
        assertTrue(SessionManager2.getInstance().isCategoryConsentGiven("C0004"));
    }

    @Test
    public void theLanguageChoiceRestartsAtInitInTheChosenRegion() {
        // Set before the start, so the client info the backend returns at startup carries this
        // country.
        BackendServer.get().setClientCountry("AE");
        try {
            LandingActivity landing = landing();
            // The language label reflects the country the backend reports.
            assertEquals("AR", ((TextView) landing.findViewById(R.id.tv_landing_language)).getText().toString());
            landing.findViewById(R.id.ll_landing_language).performClick();
            // The language row opens a dialog fragment, which is only added once the main looper
            // has run.
            shadowOf(Looper.getMainLooper()).idle();
            LanguageChoiceDialog dialog = (LanguageChoiceDialog) landing.getSupportFragmentManager().findFragmentByTag("language");
            // Choosing the tr option must restart the app at InitActivity.
            dialog.getDialog().findViewById(R.id.rb_language_choice_tr).performClick();

            Intent restart = AppTestSupport.startedFrom(landing);
            assertEquals(InitActivity.class.getName(), restart.getComponent().getClassName());
            Activity init = Robolectric.buildActivity(InitActivity.class, restart).setup().get();
            assertEquals(VideoLandingPageActivity.class.getName(), AppTestSupport.startedFrom(init).getComponent().getClassName());
            // After the restart, the session's client info carries the region "lama".
            assertEquals("lama", SessionManager2.getInstance().getClientInfo().getRegion());
        } finally {
            // Put back so that later tests start from "TR" again.
            BackendServer.get().setClientCountry("TR");
        }
    }

    private static CustomBottomSheetDialogFragment sheet(InitActivity init) {
        // An AtomicReference, because the lambda can only capture effectively final locals while
        // the found fragment must come out of it.
        AtomicReference<CustomBottomSheetDialogFragment> sheet = new AtomicReference<>();
        // Polls the fragment manager until the bottom-sheet fragment has been added, then returns
        // it.
        AppTestSupport.await(() -> {
            init.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof CustomBottomSheetDialogFragment)
                    .findFirst().ifPresent(f -> sheet.set((CustomBottomSheetDialogFragment) f));
            return sheet.get() != null;
        });
        return sheet.get();
    }

    @Test
    public void anOptionalUpdateMayBeSkippedAndAForcedOneOnlyOpensTheStore() {
        BackendServer backend = BackendServer.get();
        try {
            // With only a current version configured, the update sheet offers a skip, and its
            // negative button continues to the video landing page.
            backend.setAppConfigValue("huaweiIntCurrentVersion", 62124586);
            InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
            sheet(init).getView().findViewById(R.id.button_negative).performClick();
            assertEquals(VideoLandingPageActivity.class.getName(), AppTestSupport.startedFrom(init).getComponent().getClassName());

            // Adding the same value as the minimum version turns the sheet's positive button into
            // one that opens the store listing and finishes InitActivity.
            backend.setAppConfigValue("huaweiIntMinimumVersion", 62124586);
            init = Robolectric.buildActivity(InitActivity.class).setup().get();
            sheet(init).getView().findViewById(R.id.button_positive).performClick();
            assertEquals("market://details?id=com.ixrerel.blu.android", AppTestSupport.startedFrom(init).getDataString());
            assertTrue(init.isFinishing());
        } finally {
            // Setting null clears both values, so other tests start without an update sheet.
            backend.setAppConfigValue("huaweiIntCurrentVersion", null);
            backend.setAppConfigValue("huaweiIntMinimumVersion", null);
        }
    }

    @Test
    public void configHostRefusalsEndOrOfferOfflineMode() throws Exception {
        // 670: the caller's country is not served; the only button closes the app
        BackendServer.get().setClientCountry("US");
        try {
            InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
            View sheet = sheet(init).getView();
            assertEquals(View.GONE, sheet.findViewById(R.id.button_positive).getVisibility());
            sheet.findViewById(R.id.button_negative).performClick();
            assertTrue(init.isFinishing());
        } finally {
            BackendServer.get().setClientCountry("TR");
        }

        // 669: the config host cannot be reached; offline mode opens the downloads
        int closedPort;
        // Binding port 0 picks a free port, and try-with-resources closes the socket at once, so
        // nothing listens there and connections to it fail.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // The property sends InitActivity's config request to that closed port.
        System.setProperty(ConfigClient.BASE_URL_PROPERTY, "http://localhost:" + closedPort + "/config/");
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        // The neutral button takes the offline path to the downloads screen.
        sheet(init).getView().findViewById(R.id.button_neutral).performClick();
        assertEquals(MyDownloadedActivity.class.getName(), AppTestSupport.startedFrom(init).getComponent().getClassName());
    }

    @Test
    public void aSignedInUserWithAProfileGoesToTheProfilePicker() {
        // A signed-in session with a profile makes InitActivity start the profile picker instead
        // of the video landing page.
        AppTestSupport.signIn();

        Activity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        Intent picker = AppTestSupport.startedFrom(init);
        assertEquals(WhoWatchActivity.class.getName(), picker.getComponent().getClassName());
        // the picker is a consent host: OneTrustActivity runs the consent check as it opens
        WhoWatchActivity whoWatch = Robolectric.buildActivity(WhoWatchActivity.class, picker).setup().get();
        RecyclerView members = whoWatch.findViewById(R.id.rv_family_members);
        // Waits until the family members list has at least one item.
        AppTestSupport.await(() -> members.getAdapter() != null && members.getAdapter().getItemCount() > 0);
    }

    private static void dropNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) ApplicationProvider.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app reads the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    @Test
    public void withoutNetworkASignedInUserGoesToTheDownloads() {
        AppTestSupport.signIn();
        dropNetwork();
        Activity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        // An offline signed-in user goes straight to the downloads screen.
        assertEquals(MyDownloadedActivity.class.getName(), AppTestSupport.startedFrom(init).getComponent().getClassName());
    }

    /** The app as started again on a device where a user signed in before (the session is on the device). */
    public static class SignedInBeforeApp extends TestApp {
        @Override
        public void onCreate() {
            // commit() writes synchronously, so the session is already stored when TestApp's
            // onCreate reads it.
            getSharedPreferences("session", MODE_PRIVATE).edit().putString("user", "{\"email\":\"demo@example.com\"}").commit();
            super.onCreate();
        }
    }

    @Test
    @Config(application = SignedInBeforeApp.class)
    public void theAppStartsTheDownloadServiceForASignedInUser() {
        // among the services the libraries reach for as the app starts (e.g. the ad id lookup of the Facebook SDK)
        assertTrue(shadowOf((Application) ApplicationProvider.getApplicationContext()).getAllStartedServices().stream()
                .anyMatch(service -> ContentDownloadService.class.getName().equals(service.getComponent() == null ? null : service.getComponent().getClassName())));
    }

    @Test
    public void historyKeptOfflineIsSentWhenTheNetworkReturns() {
        AppTestSupport.signIn();
        // what the player keeps when it stops without a network
        OfflineDatabase.getInstance().saveMovie(new Movie.Builder().setUserId(SessionManager2.getInstance().getUser().getUserID())
                .setItemId("m-harbour").setContainerId("m-harbour").setDuration(5880).setCurrentTime(600).build());

        // The connectivity broadcast is the app's cue that the network has returned.
        ApplicationProvider.getApplicationContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The offline list empties only once the bulk upload has been sent.
        AppTestSupport.await(() -> OfflineDatabase.getInstance().getMovieBulk().getMovieBulkEntities().isEmpty());
        // The backend log shows that the kept history reached its bulk endpoint.
        assertTrue(BackendServer.get().requestLog().contains("POST /history/collect/movie/_bulk"));
    }

    @Test
    public void withoutNetworkAGuestIsAskedToRetry() {
        // A guest with no network gets the retry sheet instead of a next screen.
        dropNetwork();

        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        AppTestSupport.await(() -> init.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof CustomBottomSheetDialogFragment));
        // No activity has been started while the retry sheet is up.
        assertTrue(shadowOf(init).getNextStartedActivity() == null);
    }
}
