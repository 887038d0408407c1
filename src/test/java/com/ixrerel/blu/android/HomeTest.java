/*
 * Runs MainActivity, the bottom-navigation shell, under Robolectric after a sign-in through
 * AppTestSupport. Tests check the tabs, Explore's pages and rows, and the onboarding sheets,
 * banner, popup and quiz it shows. Content arrives asynchronously, so helpers idle or advance the
 * main looper and poll with AppTestSupport.await or settle until the views fill. Side effects are
 * read from BackendServer's request log and stats events, and launched screens from
 * AppTestSupport.startedFrom. Features switched on through system properties or backend setters
 * are reset in a finally block, so each test starts from the defaults.
 */
package com.ixrerel.blu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import app.ui.AccountMenuFragment;
import app.ui.ContentOnboardingDialog;
import app.ui.ContentOnboardingSheet;
import app.ui.ExploreFragment;
import app.ui.HomeFragment;
import app.ui.HomeFragment2;
import app.ui.LandingFragment;
import app.ui.LiveTvFragment;
import app.ui.MultiScreenOnboardingFragment;
import app.ui.MyListFragment;
import app.ui.SearchFragment;
import backend.BackendServer;
import managers.SessionManager2;

/** The tab shell and its home pages: tabs, rows, onboarding sheets, banners and the sheets shown on resume. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The intent every signed-in flow starts from.
     */
    private static Intent launcher() {
        return new Intent(RuntimeEnvironment.getApplication(), InitActivity.class);
    }

    /**
     * Signs in, then picks the profile at the given index, and returns the shell that opens for
     * it.
     */
    private static MainActivity signedIn(String email, String password, int profile) {
        AppTestSupport.signInAs(email, password);
        return AppTestSupport.pickProfile(launcher(), profile);
    }

    /**
     * The first visible fragment, or null; switching tabs changes which fragment is visible, so
     * this identifies the current tab.
     */
    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().getFragments().stream().filter(Fragment::isVisible).findFirst().orElse(null);
    }

    /**
     * Idling after the selection lets the fragment transaction run before the test inspects
     * anything.
     */
    private static void select(MainActivity main, int tab) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(tab);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each event is an array read as index 1 for the event name and index 2 for its detail text;
     * true if any event has that exact name and a detail containing the text.
     */
    private static boolean stat(String name, String text) {
        return BackendServer.get().statsEvents().stream().anyMatch(e -> e[1].equals(name) && e[2].contains(text));
    }

    /**
     * An exact match against logged lines such as "GET /agw/v2/add-favorite", so method and path
     * must both agree.
     */
    private static boolean requested(String call) {
        return BackendServer.get().requestLog().contains(call);
    }

    @Test
    public void theTabShellOpensEachTabAndBackLeadsToExploreThenAsksToPressAgain() {
        MainActivity main = signedIn("demo@example.com", "Demo1234", 0);
        assertTrue(shown(main) instanceof ExploreFragment);
        select(main, R.id.navigation_search);
        assertTrue(shown(main) instanceof SearchFragment);
        select(main, R.id.navigation_canli_tv);
        assertTrue(shown(main) instanceof LiveTvFragment);
        select(main, R.id.navigation_my_list);
        assertTrue(shown(main) instanceof MyListFragment);
        select(main, R.id.navigation_my_account);
        assertTrue(shown(main) instanceof AccountMenuFragment);
        // no Play services here: the cast button stays hidden
        assertEquals(View.GONE, main.findViewById(R.id.fb_cast).getVisibility());

        // The first back press from another tab returns to Explore; the second, already on
        // Explore, shows the snackbar and leaves the activity running.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof ExploreFragment);
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.toExitPress),
                ((TextView) main.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        assertFalse(main.isFinishing());
    }

    @Test
    public void inMenaAGuestHasNoSearchOrLiveTabAndTheAccountTabIsTheLanding() {
        // Switches the backend to country "AE"; the finally puts "TR" back for the tests that
        // follow.
        BackendServer.get().setClientCountry("AE");
        try {
            // The launch is started and what it started is taken, then the shell is built directly
            // with nobody signed in.
            AppTestSupport.startedFrom(Robolectric.buildActivity(InitActivity.class).setup().get());
            // the landing's discover button opens the shell for a guest
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            BottomNavigationView navigation = main.findViewById(R.id.bottom_navigation);
            // findItem returns null for an item that is not in the menu, so null here means the
            // tab is absent.
            assertNull(navigation.getMenu().findItem(R.id.navigation_search));
            assertNull(navigation.getMenu().findItem(R.id.navigation_canli_tv));
            select(main, R.id.navigation_my_account);
            assertTrue(shown(main) instanceof LandingFragment);
        } finally {
            BackendServer.get().setClientCountry("TR");
        }
    }

    private static TabLayout tabs(ExploreFragment explore) {
        return explore.getView().findViewById(R.id.explore_tab_layout);
    }

    private static ExploreFragment explore(MainActivity main) {
        // Explore is looked up by its tag, the discover toolbar-title string.
        return (ExploreFragment) main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.toolbar_title_discover));
    }

    /**
     * Idles first so a tab change has attached its page; get() throws if no visible page of that
     * type exists, which fails the test.
     */
    private static <T extends Fragment> T page(ExploreFragment explore, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        return type.cast(explore.getChildFragmentManager().getFragments().stream().filter(f -> type.isInstance(f) && f.isVisible()).findFirst().get());
    }

    /** As AppTestSupport.await, with the main looper's clock running (pages show their rows a moment after the answer). */
    private static void settle(java.util.function.BooleanSupplier done) {
        // Each poll moves the clock 100 ms, so a row posted with a 300 ms delay shows on the third
        // poll.
        AppTestSupport.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    private static RecyclerView rows(Fragment page) {
        // Waits until an adapter is set and at least one row is laid out, then returns the list
        // for text searches.
        RecyclerView rows = page.getView().findViewById(R.id.rvHomePage);
        settle(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
        return rows;
    }

    /**
     * Depth-first walk of the view tree that stops at the first match; contentEquals compares the
     * String with the TextView's CharSequence, which need not be a String.
     */
    private static boolean shows(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return true;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void exploreHasATabPerMenuItemWithTheHomePageAndTheCategoryPagesAndAChildCanLeaveItsProfile() {
        MainActivity main = signedIn("demo@example.com", "Demo1234", 0);
        ExploreFragment explore = explore(main);
        // Five tabs are expected for this menu, with the home page first.
        assertEquals(5, tabs(explore).getTabCount());
        RecyclerView home = rows(page(explore, HomeFragment2.class));
        AppTestSupport.await(() -> shows(home, "Editor's picks"));

        // Tab index 2 is a category page backed by HomeFragment rather than HomeFragment2.
        tabs(explore).getTabAt(2).select();
        RecyclerView movies = rows(page(explore, HomeFragment.class));
        settle(() -> shows(movies, "All movies"));
        // For the adult profile the child bar stays hidden.
        assertEquals(View.GONE, page(explore, HomeFragment.class).getView().findViewById(R.id.child_profile_lyt).getVisibility());

        // the kid's profile: no bottom navigation, and a category page offers to leave the profile
        main = AppTestSupport.pickProfile(launcher(), 1);
        assertEquals(View.GONE, main.findViewById(R.id.bottom_navigation).getVisibility());
        explore = explore(main);
        // Tab index 3 is another category page; for the kid it shows the child bar.
        tabs(explore).getTabAt(3).select();
        View bar = page(explore, HomeFragment.class).getView().findViewById(R.id.child_profile_lyt);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Leaving the profile starts WhoWatchActivity and finishes the shell.
        bar.findViewById(R.id.exitProfileLyt).performClick();
        assertEquals(WhoWatchActivity.class.getName(), AppTestSupport.startedFrom(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeRowsShowEachKindAndThePromoTogglesMyListAndATapOpensTheTitle() {
        MainActivity main = signedIn("new@example.com", "New12345", 0);
        RecyclerView home = rows(page(explore(main), HomeFragment2.class));
        // promo carousel, continue watching (the profile's history), live, posters, genres
        AppTestSupport.await(() -> home.findViewById(R.id.vp_promo) != null && shows(home, "Continue watching")
                && shows(home, "Live now") && shows(home, "Editor's picks") && shows(home, "Comedy"));

        // The promo's favourite action toggles: the first click adds the title and the second
        // removes it.
        View favorite = home.findViewById(R.id.iv_item_promo_favorite_action);
        favorite.performClick();
        // The add is confirmed both by its stats event and by the logged request.
        AppTestSupport.await(() -> stat("add-to-favorites", "Harbour Lights"));
        assertTrue(requested("GET /agw/v2/add-favorite"));
        favorite.performClick();
        AppTestSupport.await(() -> requested("GET /agw/v2/remove-favorite"));

        // The first poster in the rows opens the detail screen with that title's id as an extra.
        home.findViewById(R.id.iv_content_poster).performClick();
        Intent detail = AppTestSupport.startedFrom(main);
        assertEquals(MovieDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("m-northbound", detail.getStringExtra(MovieDetailActivity.EXTRA_CONTENT_ID));
    }

    /** A finger on the view's middle, moved through the offsets given (none: a tap), then lifted, through its window. */
    static void touch(View v, float... path) {
        int[] at = new int[2];
        // Window coordinates, because the events are dispatched from the root view.
        v.getLocationInWindow(at);
        // dx holds the offset reached at the end of the previous leg, starting at 0.
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f, dx = 0;
        long now = SystemClock.uptimeMillis(), t = now;
        View root = v.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (float to : path) {
            for (int i = 1; i <= 10; i++) {
                // Move i of 10 is i tenths of the way from dx to the target, so the last move
                // lands exactly on it.
                root.dispatchTouchEvent(MotionEvent.obtain(now, t += 16, MotionEvent.ACTION_MOVE, x + dx + (to - dx) * i / 10, y, 0));
            }
            dx = to;
        }
        // The lift comes 16 ms after the last move, at the final offset.
        root.dispatchTouchEvent(MotionEvent.obtain(now, t + 16, MotionEvent.ACTION_UP, x + dx, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // what it set moving comes to rest
    }

    private static <T extends Fragment> T shownFragment(MainActivity main, Class<T> type) {
        // Waits only until a fragment of that type has been added, not until it is visible, then
        // returns the first one.
        settle(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        return type.cast(main.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    @Test
    public void contentOnboardingWantsThreeTitlesThenLikesEach() {
        // Turns the content onboarding on; the finally clears the property again.
        System.setProperty("backend.config.contentScreenOnBoarding", "true");
        try {
            MainActivity main = signedIn("demo@example.com", "Demo1234", 0);
            DialogFragment sheet = shownFragment(main, ContentOnboardingSheet.class);
            sheet.getDialog().findViewById(R.id.bt_choose_liked_content).performClick();

            ContentOnboardingDialog dialog = shownFragment(main, ContentOnboardingDialog.class);
            RecyclerView titles = dialog.getDialog().findViewById(R.id.rv_content_onboarding);
            // At least four items, so indexes 0 to 2 are laid out before they are touched.
            AppTestSupport.await(() -> titles.getChildCount() >= 4);
            View choose = dialog.getDialog().findViewById(R.id.bt_choose_liked_content);
            // Sends a real down/up pair through the window instead of calling performClick on the
            // item.
            touch(titles.getChildAt(0));
            touch(titles.getChildAt(1));
            assertFalse(choose.isEnabled()); // two are not enough
            touch(titles.getChildAt(2));
            assertTrue(choose.isEnabled());
            choose.performClick();

            // Exactly three like posts, one for each chosen title.
            AppTestSupport.await(() -> BackendServer.get().requestLog().stream().filter("POST /agw/v2/send-like-interaction"::equals).count() == 3);
            AppTestSupport.await(() -> stat("content-onboarding", main.getString(R.string.completed_onboarding)));
            assertNotNull(SessionManager2.getInstance().getOnboardingContents());
        } finally {
            System.clearProperty("backend.config.contentScreenOnBoarding");
        }
    }

    @Test
    public void multiScreenOnboardingShowsOnceForAProfileWithHistoryAndItsPagesOpenTheirLinks() {
        System.setProperty("backend.config.multiScreenOnBoarding", "true");
        try {
            // the kid has watched nothing: no onboarding
            MainActivity main = signedIn("demo@example.com", "Demo1234", 1);
            // Waits for the profile's last-contents request, then idles so the answer's handling
            // has run before absence is checked.
            AppTestSupport.await(() -> BackendServer.get().requestLog().stream().anyMatch(r -> r.endsWith("/contents/last")));
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MultiScreenOnboardingFragment));

            // This account's first profile has a viewing history, so the onboarding appears.
            main = signedIn("new@example.com", "New12345", 0);
            MultiScreenOnboardingFragment onboarding = shownFragment(main, MultiScreenOnboardingFragment.class);
            View page = onboarding.getView();
            assertEquals(main.getString(R.string.smarttv_title), ((TextView) page.findViewById(R.id.title)).getText().toString());
            RecyclerView options = page.findViewById(R.id.rv_big_screen_options);
            AppTestSupport.await(() -> options.getChildCount() > 1);
            // The second option switches the page's title to the appletv_title string.
            options.getChildAt(1).performClick();
            assertEquals(main.getString(R.string.appletv_title), ((TextView) page.findViewById(R.id.title)).getText().toString());
            // More info opens WebViewActivity, passing the option's URL as the "page_url" extra.
            page.findViewById(R.id.more_info).performClick();
            Intent web = AppTestSupport.startedFrom(main);
            assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(main.getString(R.string.appletv_more_info_url), web.getStringExtra("page_url"));
            // The shown flag is stored, so the onboarding is offered once.
            assertTrue(SessionManager2.getInstance().isMultiScreenOnboardingShown());
        } finally {
            System.clearProperty("backend.config.multiScreenOnBoarding");
        }
    }

    @Test
    public void theHomeBannerWarnsOfTheUnverifiedEmailItsTapOpensTheEmailScreenAndASwipeDismissesIt() {
        System.setProperty("backend.config.showHomePageNotification", "true");
        try {
            MainActivity main = signedIn("new@example.com", "New12345", 0);
            View area = page(explore(main), HomeFragment2.class).getView().findViewById(R.id.cl_home_page_notification_area);
            // The area must be visible and hold a child before the banner is taken from it.
            AppTestSupport.await(() -> area.getVisibility() == View.VISIBLE && ((android.view.ViewGroup) area).getChildCount() > 0);
            AppTestSupport.await(() -> stat("user-card-notification", "notification_show"));
            View banner = ((android.view.ViewGroup) area).getChildAt(0);

            // a finger that moves and comes back is a tap on the banner; one that swipes it away dismisses it
            touch(banner, -40 * main.getResources().getDisplayMetrics().density, 0);
            AppTestSupport.await(() -> stat("user-card-notification", "notification_click"));
            assertEquals(ChangeEmailActivity.class.getName(), AppTestSupport.startedFrom(main).getComponent().getClassName());

            // A drag of the banner's full width to the left hides the area and records a dismiss.
            touch(banner, -banner.getWidth());
            AppTestSupport.await(() -> area.getVisibility() == View.GONE);
            AppTestSupport.await(() -> stat("user-card-notification", "notification_dismiss"));
        } finally {
            System.clearProperty("backend.config.showHomePageNotification");
        }
    }

    @Test
    public void onResumeTheShellAsksForNotificationsOffersTheQuizAndShowsThePosterAfterItsResult() {
        System.setProperty("backend.config.showHadiPopup", "true");
        try {
            // With notifications off, the shell's resume path has a reason to ask for them.
            shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                    .setNotificationsEnabled(false);
            Map<String, String> poster = new HashMap<>();
            poster.put("forwardPosterTitle", "Watch it all");
            // The poster's title comes from the app config value "forwardWebInfo", which the
            // finally removes.
            BackendServer.get().setAppConfigValue("forwardWebInfo", poster);
            MainActivity main = signedIn("demo@example.com", "Demo1234", 0);

            // the notification popup (get-control-page, the config's popup id)
            AppTestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_pop_up_header) != null);
            assertEquals("Stay in the loop", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_pop_up_header)).getText().toString());
            // The positive button sends the user to the app's details screen in the system
            // settings.
            ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_pop_up_positive_button).performClick();
            assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, AppTestSupport.startedFrom(main).getAction());

            // the quiz sheet opens its page with the user's tokens, and not again within its interval
            CustomBottomSheetDialogFragment quiz = shownFragment(main, CustomBottomSheetDialogFragment.class);
            quiz.getView().findViewById(R.id.button_positive).performClick();
            Intent page = AppTestSupport.startedFrom(main);
            assertTrue(page.getDataString(), page.getDataString().contains("hadi-bilgi-yarismasi?token="));
            // A second shell built right away must not show the quiz again.
            MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(again.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CustomBottomSheetDialogFragment));

            // a title's screen that answers 1000 has the poster shown
            page(explore(main), HomeFragment2.class);
            settle(() -> main.findViewById(R.id.iv_content_poster) != null);
            main.findViewById(R.id.iv_content_poster).performClick();
            // Hands back result code 1000 for the detail screen that was started, and then runs a
            // second of the clock so the poster dialog can appear.
            shadowOf(main).receiveResult(AppTestSupport.startedFrom(main), 1000, null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("Watch it all", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.poster_title_tv)).getText().toString());
            ShadowDialog.getLatestDialog().findViewById(R.id.close_poster_button).performClick();
            // Closing the poster dismisses its dialog.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.clearProperty("backend.config.showHadiPopup");
            BackendServer.get().setAppConfigValue("forwardWebInfo", null);
        }
    }
}
