package com.ixrerel.blu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrerel.blu.android.broadcastreceivers.TelnenixNotificationReceiver;
import com.ixrerel.blu.android.managers.deeplink.DeepLinkManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.ui.AccountMenuFragment;
import app.ui.ExploreFragment;
import app.ui.LandingFragment;
import app.ui.LiveTvFragment;
import app.ui.MyListFragment;
import backend.BackendServer;
import managers.SessionManager2;

/** Links the app is opened with (VIEW intents, pushes, Adjust's deferred link) and the app-closed and emergency screens. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /**
     * The intent is explicitly addressed to InitActivity, with the given path appended to the
     * site's host.
     */
    private static Intent link(String path) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.streamapp.example" + path))
                .setClass(RuntimeEnvironment.getApplication(), InitActivity.class);
    }

    @Test
    public void aLinkToAMovieOpensItsDetailOnceTheProfileIsPicked() {
        AppTestSupport.signInAs("demo@example.com", "Demo1234");
        // The link goes in with the launch, and the detail only opens after profile 0 is picked;
        // the started intent is read from the MainActivity that the pick returns.
        MainActivity main = AppTestSupport.pickProfile(link("/filmler/drama/harbour-lights"), 0);
        Intent detail = AppTestSupport.startedFrom(main);
        assertEquals(MovieDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("m-harbour", detail.getStringExtra(MovieDetailActivity.EXTRA_CONTENT_ID));
        // Opening the detail is also counted: the test waits for a view-detail event at the
        // backend, whose type is element 1 of each recorded event.
        AppTestSupport.await(() -> BackendServer.get().statsEvents().stream().anyMatch(e -> e[1].equals("view-detail")));
    }

    /** The tab shell as it opens with the link pending (as the launcher leaves it, see the test above). */
    private static MainActivity openWith(String path) {
        // Skips InitActivity: the link is made pending directly, and MainActivity is then built so
        // its setup finds it.
        DeepLinkManager.getInstance().setDeepLink(Uri.parse("https://www.streamapp.example" + path));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Fragment shown(MainActivity main) {
        // The first visible fragment, or null when none is visible; assertOpens turns null into a
        // null class so the failure names the path.
        return main.getSupportFragmentManager().getFragments().stream().filter(Fragment::isVisible).findFirst().orElse(null);
    }

    /**
     * The Explore tab index is only checked when ExploreFragment is shown. Callers pass -1 for the
     * other fragments, where the index is ignored.
     */
    private static void assertOpens(String path, Class<? extends Fragment> fragment, int exploreTab) {
        MainActivity main = openWith(path);
        Fragment shown = shown(main);
        assertEquals(path, fragment, shown == null ? null : shown.getClass());
        if (shown instanceof ExploreFragment) assertEquals(path, exploreTab, ((ExploreFragment) shown).getSelectedTabIndex());
    }

    @Test
    public void eachKindOfPathOpensItsTabInEachVariantAndAnUnknownOneTheHomePage() {
        // a guest's account tab is the landing page
        AppTestSupport.startedFrom(Robolectric.buildActivity(InitActivity.class).setup().get());
        // Run before any sign-in, so the account path shows the guest's page.
        assertOpens("/hesabim", LandingFragment.class, -1);

        AppTestSupport.signInAs("demo@example.com", "Demo1234");
        AppTestSupport.pickProfile(new Intent(RuntimeEnvironment.getApplication(), InitActivity.class), 0);
        // The series path with an /int prefix and the one with an /ar-en prefix both land on
        // Explore tab 1, and /cocuk lands on tab 3.
        assertOpens("/int/dizi", ExploreFragment.class, 1);
        assertOpens("/ar-en/turkish-series", ExploreFragment.class, 1);
        assertOpens("/cocuk", ExploreFragment.class, 3);
        assertOpens("/kirala", ExploreFragment.class, 0); // no menu item for rentals: the home page
        // Unknown paths and /app-redirect fall back to Explore tab 0.
        assertOpens("/no/such-page", ExploreFragment.class, 0);
        assertOpens("/app-redirect", ExploreFragment.class, 0);
        assertOpens("/canli-yayin", LiveTvFragment.class, -1);
        assertOpens("/int/izleme-listem", MyListFragment.class, -1);
        assertOpens("/ar-en/account", AccountMenuFragment.class, -1);

        // A list link leaves MainActivity for ContentListActivity, passing the path itself on as
        // deep_link_url.
        Intent list = AppTestSupport.startedFrom(openWith("/liste/editors-picks"));
        assertEquals(ContentListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("/liste/editors-picks", list.getStringExtra("deep_link_url"));

        // The series slug lantern-street arrives at SeriesDetailActivity as the id s-lantern.
        Intent series = AppTestSupport.startedFrom(openWith("/int/diziler/drama/lantern-street"));
        assertEquals(SeriesDetailActivity.class.getName(), series.getComponent().getClassName());
        assertEquals("s-lantern", series.getStringExtra(SeriesDetailActivity.EXTRA_ID));

        // a link to nothing the gateway knows tells so on the home page
        MainActivity main = openWith("/filmler/drama/no-such-film");
        // The missing-content message is shown asynchronously in a snackbar, so the test waits
        // until Material's snackbar text view exists.
        AppTestSupport.await(() -> main.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals(main.getString(R.string.errorMissingContent),
                ((TextView) main.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void adjustsDeferredLinkIsRoutedLikeAnyOther() {
        // the SDK hands a deferred link to the listener App gave it, as after an attribution answer
        ShadowAdjust.config.getOnDeeplinkResponseListener().launchReceivedDeeplink(Uri.parse("https://www.streamapp.example/izleme-listem"));
        // The deferred link is only stored at this point; it is acted on once a profile is picked.
        assertTrue(DeepLinkManager.getInstance().hasDeepLink());

        AppTestSupport.signInAs("demo@example.com", "Demo1234");
        MainActivity main = AppTestSupport.pickProfile(new Intent(RuntimeEnvironment.getApplication(), InitActivity.class), 0);
        assertEquals(R.id.navigation_my_list, ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).getSelectedItemId());
    }

    private static List<Notification> deliverPush(String... extras) {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), TelnenixNotificationReceiver.class);
        // Extras come in key and value pairs: an even index is a key and the next entry its value,
        // so an odd count throws.
        for (int i = 0; i < extras.length; i += 2) push.putExtra(extras[i], extras[i + 1]);
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        // Idling the main looper lets the broadcast be handled before the notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        // All notifications posted so far are returned, including earlier pushes in the same test,
        // which is why the carousel is later found by its bigContentView rather than by position.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    @Test
    public void aPushIsShownAndOpeningItStartsTheAppWithItsLink() throws Exception {
        AppTestSupport.signInAs("demo@example.com", "Demo1234");
        AppTestSupport.pickProfile(new Intent(RuntimeEnvironment.getApplication(), InitActivity.class), 0);
        // the push service addresses the profile picked
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("telnenix_sdk", Context.MODE_PRIVATE)
                .getString("subscription", "").contains(SessionManager2.getInstance().getProfile().getId()));

        // The url extra becomes the link the app opens, and campaignName travels on to the launch.
        List<Notification> shown = deliverPush("title", "New on BLU", "message", "Lantern Street is back", "messageId", "7",
                "campaignName", "spring", "url", "https://www.streamapp.example/izleme-listem");
        assertEquals("New on BLU", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Sending the content intent is what a tap on the notification does. The intent read next
        // must be InitActivity carrying the push's campaign.
        shown.get(0).contentIntent.send();
        Intent opened = AppTestSupport.startedFrom(Robolectric.buildActivity(Activity.class).get());
        assertEquals(InitActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("spring", opened.getStringExtra("campaignName"));

        // InitActivity is started with the push's intent, so the launch carries its campaign and
        // link.
        Activity init = Robolectric.buildActivity(InitActivity.class, opened).setup().get();
        // the launch is counted as one from the push's campaign, and its link opens once the profile is picked
        AppTestSupport.await(() -> BackendServer.get().statsEvents().stream()
                .anyMatch(e -> e[1].equals("page-view") && e[2].contains("\"push\"") && e[2].contains("spring")));
        // A member with no profile picked yet is sent to WhoWatchActivity first. The MainActivity
        // built afterwards then opens My List from the push's /izleme-listem link.
        assertEquals(WhoWatchActivity.class.getName(), AppTestSupport.startedFrom(init).getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.id.navigation_my_list, ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).getSelectedItemId());

        // a carousel push shows its items
        shown = deliverPush("title", "Picks", "message", "Three films", "messageId", "8",
                "carouselItems", "[{\"title\":\"Harbour Lights\",\"description\":\"Drama\"},{\"title\":\"Northbound\",\"description\":\"Drama\"}]");
        // Applying the expanded RemoteViews inflates the carousel layout, so its first item's
        // title can be read.
        View carousel = shown.stream().filter(n -> n.bigContentView != null).findFirst().get().bigContentView.apply(RuntimeEnvironment.getApplication(), null);
        assertEquals("Harbour Lights", ((TextView) carousel.findViewById(R.id.den_carousel_item_title)).getText().toString());
    }

    @Test
    public void aClosedAppOpensOnlyTheAppClosedScreenWithTheTextsForGuestAndMember() {
        // Set before the first InitActivity, so both launches below see the app as closed.
        System.setProperty("backend.config.appClosedSettings.isAppClosed", "true");
        try {
            Activity init = Robolectric.buildActivity(InitActivity.class).setup().get();
            Intent closed = AppTestSupport.startedFrom(init);
            assertEquals(AppClosedActivity.class.getName(), closed.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(AppClosedActivity.class, closed).setup().get();
            assertEquals("We have moved", ((TextView) screen.findViewById(R.id.title_text_view)).getText().toString());
            assertEquals("Download the new app to keep watching.", ((TextView) screen.findViewById(R.id.sub_description_text_view)).getText().toString());
            // A guest sees no email line, while a member sees their email and a different
            // description.
            assertEquals(View.GONE, screen.findViewById(R.id.user_email_text_view).getVisibility());

            AppTestSupport.signInAs("demo@example.com", "Demo1234");
            screen = Robolectric.buildActivity(AppClosedActivity.class, AppTestSupport.startedFrom(
                    Robolectric.buildActivity(InitActivity.class).setup().get())).setup().get();
            assertEquals("demo@example.com", ((TextView) screen.findViewById(R.id.user_email_text_view)).getText().toString());
            assertEquals("Sign in to the new app with the same account.", ((TextView) screen.findViewById(R.id.sub_description_text_view)).getText().toString());
        } finally {
            // Cleared in finally, so the closed state does not outlast this test even when an
            // assertion fails.
            System.clearProperty("backend.config.appClosedSettings.isAppClosed");
        }
    }

    @Test
    public void theEmergencyScreenListsTheFallbackClipsPlaysOneAndRetriesAtTheLauncher() {
        AppTestSupport.loadConfig();
        // The emergency screen is built without any sign-in; only the config is loaded first.
        EmergencyActivity emergency = Robolectric.buildActivity(EmergencyActivity.class).setup().get();
        RecyclerView list = emergency.findViewById(R.id.recyclerview);
        // The clips arrive asynchronously, so the test waits for the adapter, the nested section
        // list and both of its rows.
        AppTestSupport.await(() -> list.getAdapter() != null && list.findViewById(R.id.rv_sections) != null
                && ((RecyclerView) list.findViewById(R.id.rv_sections)).getChildCount() == 2);
        assertEquals("We'll be right back", ((TextView) list.findViewById(R.id.tv_emergency_title)).getText().toString());

        ((RecyclerView) list.findViewById(R.id.rv_sections)).getChildAt(1).findViewById(R.id.iv_play_icon).performClick();
        // The play icon on the second row starts VideoViewActivity with that clip's HLS url.
        Intent video = AppTestSupport.startedFrom(emergency);
        assertEquals(VideoViewActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getStringExtra("url").endsWith("/media/clip-lantern.m3u8"));

        // The action button sends the user back to InitActivity to start over.
        list.findViewById(R.id.bt_emergency_action).performClick();
        assertEquals(InitActivity.class.getName(), AppTestSupport.startedFrom(emergency).getComponent().getClassName());
    }
}
