/*
 * Drives the app's browsing screens in Robolectric against BackendServer and checks where each
 * kind of title leads: lists, genre tabs with filters, movie and series detail, and what happens
 * offline or for an unknown id. Each test first calls AppTestSupport.signIn or loadConfig, then
 * opens an activity with open. It waits with await until data arrives from the backend, clicks
 * views, drains the main looper, and reads the result as a started intent, a shown fragment, a
 * request logged by the backend, or view text.
 */
package com.ixrerel.blu.android;

import static com.ixrerel.blu.android.AppTestSupport.await;
import static com.ixrerel.blu.android.AppTestSupport.startedFrom;
import static com.ixrerel.blu.android.AppTestSupport.requested;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;
import com.ixrerel.blu.android.retrofit.model.Content;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.ui.AuthFlow;
import app.ui.ContentListFragment;
import app.ui.PopUpDialogFragment;
import app.ui.adapter.PosterAdapter;
import backend.BackendServer;

/** Opening a title: Content.contentLauncher's routes, lists, genre tabs with filters, movie and series detail. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * setClass replaces any component on the intent with the requested type, so callers pass a
     * bare Intent that carries only extras. Robolectric's setup() takes the activity through
     * create, start and resume, so its views exist when get() returns it.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(ApplicationProvider.getApplicationContext(), type)).setup().get();
    }

    /** The list screen of one stand-in row, as a Page item of sub type ContentContainer opens it. */
    private static ContentListActivity list(String rowId) {
        // The row id serves as both id and title, with type_request 1. The await below returns
        // only once the grid has at least one poster, so callers can tap position 0 straight away.
        ContentListActivity activity = open(ContentListActivity.class,
                new Intent().putExtra("content_id", rowId).putExtra("content_title", rowId).putExtra("type_request", 1));
        await(() -> titles(activity, R.id.person_category_recycler).size() > 0);
        return activity;
    }

    /**
     * findViewById gives null when the activity has no such view, and the overload below turns
     * that into an empty list.
     */
    private static List<String> titles(Activity activity, int listId) {
        return titles(activity.findViewById(listId));
    }

    private static List<String> titles(RecyclerView grid) {
        List<String> titles = new ArrayList<>();
        // Yields an empty list while the grid or its PosterAdapter is not there yet, so awaits can
        // poll this without throwing. Every element is cast to Content.
        if (grid != null && grid.getAdapter() instanceof PosterAdapter) {
            for (Object c : ((PosterAdapter) grid.getAdapter()).getContents()) titles.add(((Content) c).getTitle());
        }
        return titles;
    }

    /** Taps the poster at position, as a touch does. */
    private static void tap(Activity activity, int listId, int position) {
        RecyclerView grid = activity.findViewById(listId);
        // Idling first lets pending layout run. findViewHolderForAdapterPosition returns null for
        // a row that is not laid out, and the chained call would then throw. Idling after the
        // click runs the work it posted, so a started activity or a shown dialog is already
        // recorded.
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_content_poster).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent opened(ContentListActivity from, int position) {
        // The tap's posted work has run by the time startedFrom reads the activity.
        tap(from, R.id.person_category_recycler, position);
        return startedFrom(from);
    }

    /** Waits until playback was asked for this id, then lets the answer arrive (the player's part takes it from there). */
    private static void playbackAsked(String id) {
        await(() -> requested("GET /agw/entitlement?id=" + id));
        // After the request shows up, the second await holds for 1500 ms of wall-clock time. For
        // example, end is now + 1500, and the condition turns true only once that much has passed,
        // which gives the response time to be handled.
        long end = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > end);
    }

    private static boolean shows(FragmentActivity activity, Class<?> type) {
        // Only fragments of this activity's support FragmentManager are scanned, not child
        // fragments. isInstance also matches subclasses.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return true;
        return false;
    }

    @Test
    public void eachTypeOpensWhereTheCodeSendsIt() {
        AppTestSupport.signIn();
        // In w-picks, position 0 opens movie detail for m-northbound and position 2 opens series
        // detail for s-lantern. Opening the movie must also produce a stats event whose second
        // field is view-detail and whose third contains the id.
        ContentListActivity picks = list("w-picks");
        Intent movie = opened(picks, 0);
        assertEquals(MovieDetailActivity.class.getName(), movie.getComponent().getClassName());
        assertEquals("m-northbound", movie.getStringExtra(MovieDetailActivity.EXTRA_CONTENT_ID));
        await(() -> BackendServer.get().statsEvents().stream().anyMatch(e -> e[1].equals("view-detail") && e[2].contains("m-northbound")));
        assertEquals("s-lantern", opened(picks, 2).getStringExtra(SeriesDetailActivity.EXTRA_ID));

        ContentListActivity extras = list("w-extras");
        // In w-extras, position 0 carries a clip URL, position 1 opens another list (w-movies),
        // and position 2 shows a PopUpDialogFragment on the same activity.
        assertTrue(opened(extras, 0).getStringExtra("url").endsWith("/media/clip-harbour.m3u8"));
        Intent page = opened(extras, 1);
        assertEquals(ContentListActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("w-movies", page.getStringExtra("content_id"));
        // tap is used rather than opened because no activity start is expected here.
        tap(extras, R.id.person_category_recycler, 2);
        assertTrue(shows(extras, PopUpDialogFragment.class));

        // Position 1 of w-genres opens CategoryGenresActivity with the genre name in extra.id, and
        // a tap on a live item goes straight to playback.
        Intent genre = opened(list("w-genres"), 1);
        assertEquals(CategoryGenresActivity.class.getName(), genre.getComponent().getClassName());
        assertEquals("Comedy", genre.getStringExtra("extra.id"));

        tap(list("w-live"), R.id.person_category_recycler, 1);
        playbackAsked("live-nature");
    }

    @Test
    public void withoutNetworkATitleOffersRetryAndOfflineModeInstead() {
        AppTestSupport.signIn();
        ContentListActivity picks = list("w-picks");
        ConnectivityManager connectivity = (ConnectivityManager) ApplicationProvider.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the tap must show the bottom sheet, and getNextStartedActivity
        // returning null shows that no screen was opened.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(picks, R.id.person_category_recycler, 0);
        assertTrue(shows(picks, CustomBottomSheetDialogFragment.class));
        assertEquals(null, shadowOf(picks).getNextStartedActivity());
    }

    @Test
    public void anEpisodeFromTheHistoryPlaysThatEpisodeOfItsSeries() {
        AppTestSupport.signIn();
        ContentListActivity host = list("w-picks");
        // Gson fills Content from these JSON keys: an episode with its ParentId, season, episode
        // number and CurrentTime. contentLauncher is then called directly with a plain View as the
        // progress view.
        Content history = new Gson().fromJson("{\"Id\":\"e-lantern-1-2\",\"ContentType\":\"Episode\",\"ParentId\":\"s-lantern\","
                + "\"SeasonNumber\":1,\"EpisodeNumber\":2,\"CurrentTime\":900}", Content.class);
        View progress = new View(host);
        history.contentLauncher(host, false, false, true, progress, null, null);
        playbackAsked("e-lantern-1-2");
        // Besides playback of the episode, the parent series must have been fetched by its
        // ParentId.
        assertTrue(requested("GET /agw/v2/get-content?id=s-lantern"));
    }

    @Test
    public void listsComeByUrlOrPersonAndAnUnknownOneOffersRetry() {
        AppTestSupport.loadConfig();
        // Only configuration is loaded here, with no sign-in. The list comes from deep_link_url,
        // and its title in the action bar comes from the loaded list.
        ContentListActivity byUrl = open(ContentListActivity.class, new Intent().putExtra("deep_link_url", "/liste/editors-picks")
                .putExtra("type_request", 1));
        await(() -> titles(byUrl, R.id.person_category_recycler).size() == 4);
        assertEquals("Editor's picks", byUrl.getSupportActionBar().getTitle());

        // type_request 0 loads the titles of a person, the same extra the cast tap below sends.
        ContentListActivity person = open(ContentListActivity.class, new Intent().putExtra("content_id", "person-cem-tilly")
                .putExtra("content_title", "Cem Tilly").putExtra("type_request", 0));
        await(() -> titles(person, R.id.person_category_recycler).size() == 2);
        assertEquals(List.of("Harbour Lights", "Northbound"), titles(person, R.id.person_category_recycler));

        // An id the backend does not know must end in ErrorDialog.
        ContentListActivity unknown = open(ContentListActivity.class, new Intent().putExtra("content_id", "w-none").putExtra("type_request", 1));
        await(() -> shows(unknown, app.ui.ErrorDialog.class));
    }

    private static ContentListFragment tab(CategoryGenresActivity genres, int position) {
        for (Fragment f : genres.getSupportFragmentManager().getFragments()) {
            // ViewPager2's FragmentStateAdapter tags its pages "f" plus the item id, which matches
            // the position when ids are the defaults. This returns null until that page has been
            // created.
            if (("f" + position).equals(f.getTag())) return (ContentListFragment) f;
        }
        return null;
    }

    private static List<String> tabTitles(CategoryGenresActivity genres, int position) {
        ContentListFragment tab = tab(genres, position);
        // Returns an empty list both before the tab exists and before its view is inflated, so it
        // can be polled.
        return tab == null || tab.getView() == null ? List.of() : titles((RecyclerView) tab.getView().findViewById(R.id.rv_contents));
    }

    private static void filter(CategoryGenresActivity genres, String option) {
        // Idling after the click commits the sheet, so findFragmentByTag("tag") can find it. Only
        // the option rows currently laid out are searched, and every row whose text matches is
        // clicked. The final idle lets the new order reach the tabs.
        genres.findViewById(R.id.iv_filter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        app.widget.FilterDialogFragment sheet = (app.widget.FilterDialogFragment) genres.getSupportFragmentManager().findFragmentByTag("tag");
        RecyclerView options = sheet.getView().findViewById(R.id.list);
        for (int i = 0; i < options.getChildCount(); i++) {
            TextView text = options.getChildAt(i).findViewById(R.id.text);
            if (option.contentEquals(text.getText())) text.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void genreTabsListTheGenreAndAFilterReordersThem() {
        AppTestSupport.loadConfig();
        CategoryGenresActivity genres = open(CategoryGenresActivity.class,
                new Intent().putExtra("extra.id", "Drama").putExtra("extra.type", "MovieContainer"));
        // last added first
        await(() -> tabTitles(genres, 0).equals(List.of("Northbound", "Harbour Lights")));
        filter(genres, "Year");
        await(() -> tabTitles(genres, 0).equals(List.of("Harbour Lights", "Northbound")));
        filter(genres, "Last Added");
        await(() -> tabTitles(genres, 0).equals(List.of("Northbound", "Harbour Lights")));
        // the domestic tab, opened after a filter was chosen, lists its titles once
        ((androidx.viewpager2.widget.ViewPager2) genres.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        await(() -> !tabTitles(genres, 1).isEmpty());
        // The extra second after the first titles appear gives a second load time to add
        // duplicates. The exact one-item list then proves the titles were listed once.
        long end = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > end);
        assertEquals(List.of("Harbour Lights"), tabTitles(genres, 1));
    }

    @Test
    public void aMovieDetailPlaysListsAndLeadsToItsCast() {
        AppTestSupport.signIn();
        MovieDetailActivity detail = open(MovieDetailActivity.class, new Intent().putExtra(MovieDetailActivity.EXTRA_CONTENT_ID, "m-harbour"));
        TextView addList = detail.findViewById(R.id.bt_content_detail_add_list);
        await(() -> "Harbour Lights".contentEquals(((TextView) detail.findViewById(R.id.tv_content_detail_title)).getText()));
        // Each click toggles the button label, and removing from the list must call
        // remove-favorite with the movie's id.
        addList.performClick();
        await(() -> "Remove from My List".contentEquals(addList.getText()));
        addList.performClick();
        await(() -> "Add to My List".contentEquals(addList.getText()));
        assertTrue(requested("GET /agw/v2/remove-favorite?id=m-harbour"));

        detail.findViewById(R.id.bt_content_detail_watch_now).performClick();
        playbackAsked("m-harbour");

        RecyclerView cast = detail.findViewById(R.id.rv_content_detail_cast);
        shadowOf(Looper.getMainLooper()).idle();
        // Cast row 1 must open a person list, with type_request 0 and the person's id as
        // content_id.
        cast.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent person = startedFrom(detail);
        assertEquals(ContentListActivity.class.getName(), person.getComponent().getClassName());
        assertEquals("person-cem-tilly", person.getStringExtra("content_id"));
        assertEquals(0, person.getIntExtra("type_request", -1));
    }

    private static SeriesDetailActivity series() {
        SeriesDetailActivity detail = open(SeriesDetailActivity.class, new Intent().putExtra(SeriesDetailActivity.EXTRA_ID, "s-lantern"));
        // getChildCount counts the rows attached to the RecyclerView, not the adapter's items, so
        // this waits for three episode rows to be laid out.
        await(() -> detail.findViewById(R.id.rv_series_detail_episode) != null
                && ((RecyclerView) detail.findViewById(R.id.rv_series_detail_episode)).getChildCount() == 3);
        return detail;
    }

    private static void playEpisode(SeriesDetailActivity detail, int position) {
        RecyclerView episodes = detail.findViewById(R.id.rv_series_detail_episode);
        // The click goes to the play icon inside the row, not to the row itself.
        episodes.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_series_detail_episode_item_play_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSeriesDetailShowsItsSeasonsAndPlaysTheChosenEpisode() {
        AppTestSupport.signIn();
        SeriesDetailActivity detail = series();
        // The season list has two entries, and the watch button names the first episode before any
        // choice is made.
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.rv_series_detail_season)).getAdapter().getItemCount());
        await(() -> "Watch - S1 E1".contentEquals(((TextView) detail.findViewById(R.id.bt_content_detail_watch_now)).getText()));
        playEpisode(detail, 1);
        playbackAsked("e-lantern-1-2");
    }

    @Test
    public void aGuestIsAskedToSignInToPlayAnEpisode() {
        AppTestSupport.loadConfig();
        // Only configuration is loaded, so the user is a guest, and playing an episode must show
        // AuthFlow instead of playback.
        SeriesDetailActivity detail = series();
        playEpisode(detail, 0);
        await(() -> shows(detail, AuthFlow.class));
    }

    @Test
    public void anUnknownTitleOffersRetryOrLeaving() {
        AppTestSupport.loadConfig();
        MovieDetailActivity detail = open(MovieDetailActivity.class, new Intent().putExtra(MovieDetailActivity.EXTRA_CONTENT_ID, "m-none"));
        await(() -> shows(detail, CustomBottomSheetDialogFragment.class));
        // The await above guarantees that the sheet exists, so findFirst().get() cannot fail here.
        // Its negative button must finish the detail activity.
        CustomBottomSheetDialogFragment sheet = (CustomBottomSheetDialogFragment) detail.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CustomBottomSheetDialogFragment).findFirst().get();
        sheet.getView().findViewById(R.id.button_negative).performClick();
        assertTrue(detail.isFinishing());
    }
}
