/*
 * Drives the search and live TV tabs of MainActivity and the EPGActivity guide under Robolectric,
 * checking what the screens show and which requests reach BackendServer. tab signs in and selects
 * a bottom tab, search then types a query once suggested keywords have loaded, and firstResult
 * reads the first row of the first result page. Some tests wait on wall-clock time rather than the
 * looper, because they check that something did not happen within a window. Expected programme
 * names come from natureOnAir, which derives them from the current UTC time.
 */
package com.ixrerel.blu.android;

import static com.ixrerel.blu.android.AppTestSupport.await;
import static com.ixrerel.blu.android.AppTestSupport.startedFrom;
import static com.ixrerel.blu.android.AppTestSupport.requested;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import app.ui.ContentInfoSheet;
import backend.BackendServer;

/** Search, the live TV tab and the programme guide, from the tab shell. */
@RunWith(RobolectricTestRunner.class)
public class SearchLiveTest {

    private static MainActivity tab(int item) {
        AppTestSupport.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(item).performClick();
        // Idling runs the work posted by the tab switch, so the tab's views exist before the test
        // looks them up.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static MainActivity search(String query) {
        MainActivity main = tab(R.id.navigation_search);
        RecyclerView keywords = main.findViewById(R.id.rv_search_most_searched);
        // At least four suggested keywords show that the search tab has loaded before a query is
        // typed.
        await(() -> keywords.getAdapter() != null && keywords.getAdapter().getItemCount() >= 4);
        SearchView field = main.findViewById(R.id.action_search);
        // The field is expanded first, and setQuery with submit false goes through the text-change
        // path, not submit.
        field.setIconified(false);
        field.setQuery(query, false);
        return main;
    }

    private static TabLayout tabs(MainActivity main) {
        return main.findViewById(R.id.search_fragment_tab_layout);
    }

    private static View firstResult(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.result_view_pager);
        RecyclerView results = pager.getChildAt(0).findViewById(R.id.rv_search_result);
        shadowOf(Looper.getMainLooper()).idle();
        // findViewHolderForAdapterPosition returns null for a row not yet laid out, hence the idle
        // just above.
        return results.findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void aQueryListsTheMatchingTitlesByTypeAndATapOpensOne() {
        MainActivity main = search("lan");
        // "lan" matches one series and no other type, so only the All and Series tabs appear, each
        // with a count of 1.
        await(() -> tabs(main).getVisibility() == View.VISIBLE && tabs(main).getTabCount() == 2);
        assertEquals("All (1)", tabs(main).getTabAt(0).getText().toString());
        assertEquals("Series (1)", tabs(main).getTabAt(1).getText().toString());

        firstResult(main).performClick();
        Intent opened = startedFrom(main);
        assertEquals(SeriesDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("s-lantern", opened.getStringExtra(SeriesDetailActivity.EXTRA_ID));
        // The search query is reported to the server once a result has been opened.
        await(() -> requested("POST /agw/set-search-query"));
    }

    @Test
    public void aOneLetterQueryAsksNothingAndANoMatchShowsTheEmptyState() {
        MainActivity main = search("l");
        // A one-letter query must send no search: the count is taken, 1.2 s of real time passes,
        // and it must still be the same with the tip still shown.
        long searches = BackendServer.get().requestLog().stream().filter("POST /agw/v2/search"::equals).count();
        long end = System.currentTimeMillis() + 1200;
        await(() -> System.currentTimeMillis() > end);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_search_tip_area).getVisibility());
        assertEquals(searches, BackendServer.get().requestLog().stream().filter("POST /agw/v2/search"::equals).count());

        ((SearchView) main.findViewById(R.id.action_search)).setQuery("zzz", false);
        await(() -> main.findViewById(R.id.ll_search_no_result_area).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theAnswerToAnEarlierQueryLeavesTheTipOfTheNewOne() {
        MainActivity main = search("lan");
        // Letting 800 ms pass sends the "lan" search, then the query shrinks to one letter; after
        // the server goes quiet, the late "lan" answer must not replace the tip with result tabs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        ((SearchView) main.findViewById(R.id.action_search)).setQuery("l", false);
        await(() -> requested("POST /agw/v2/search"));
        BackendServer.get().awaitQuiet();
        long end = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > end);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_search_tip_area).getVisibility());
        assertTrue(tabs(main).getVisibility() != View.VISIBLE);
    }

    @Test
    public void aResultsOptionsSheetLeadsToTheDetail() {
        MainActivity main = search("harbour");
        await(() -> tabs(main).getVisibility() == View.VISIBLE);
        firstResult(main).findViewById(R.id.iv_options).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The options sheet is found by its class's simple name, the tag it is added under.
        ContentInfoSheet sheet = (ContentInfoSheet) main.getSupportFragmentManager().findFragmentByTag(ContentInfoSheet.class.getSimpleName());
        assertEquals("Harbour Lights", ((TextView) sheet.getView().findViewById(R.id.tv_title)).getText().toString());
        sheet.getView().findViewById(R.id.ll_go_to_detail).performClick();
        assertEquals("m-harbour", startedFrom(main).getStringExtra(MovieDetailActivity.EXTRA_CONTENT_ID));
    }

    /** What the stand-in has on air now on Nature 24: its 60, 45 and 75 minute programmes repeat from midnight UTC. */
    private static String natureOnAir() {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The three programmes fill a 180-minute cycle, so minutes since midnight modulo 180 pick
        // one: at 14:30 UTC, 870 % 180 = 150, which is 105 or more, giving "River Life"; at 01:10,
        // 70 gives "Desert Nights".
        int minute = (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) % 180;
        return minute < 60 ? "Wild Coasts" : minute < 105 ? "Desert Nights" : "River Life";
    }

    @Test
    public void liveTvListsChannelsWithWhatIsOnAndOpensTheGuideOrPlays() {
        MainActivity main = tab(R.id.navigation_canli_tv);
        GridView channels = main.findViewById(R.id.gv_live_channel_list);
        // The grid must show three channels; the third, at index 2, is Nature 24.
        await(() -> channels.getAdapter() != null && channels.getChildCount() == 3);
        View nature = channels.getChildAt(2);
        assertEquals("Nature 24", ((TextView) nature.findViewById(R.id.tv_live_channel_channel_name)).getText().toString());
        assertEquals(natureOnAir(), ((TextView) nature.findViewById(R.id.tv_live_channel_prog_name)).getText().toString());

        // A tap on the channel opens the guide, which must carry position 1.
        channels.performItemClick(nature, 2, 2);
        Intent guide = startedFrom(main);
        assertEquals(EPGActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(1, guide.getIntExtra(EPGActivity.EXTRA_POSITION, -1));

        // The play icon asks the server for entitlement to the live channel.
        nature.findViewById(R.id.fl_live_channel_play_icon_frame).performClick();
        await(() -> requested("GET /agw/entitlement?id=live-nature"));
        long end = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void theGuideShowsTheChannelsDaysWithTheProgrammeOnAirAndWatchNowPlaysIt() {
        AppTestSupport.signIn();
        // Position 1 opens the guide on Nature 24, as the live tab's Intent does.
        EPGActivity guide = Robolectric.buildActivity(EPGActivity.class, new Intent().putExtra(EPGActivity.EXTRA_POSITION, 1)).setup().get();
        TextView onAir = guide.findViewById(R.id.tv_epg_channel_prog_name);
        // The on-air name is awaited, since the guide fills it once the programmes arrive.
        await(() -> natureOnAir().contentEquals(onAir.getText()));
        assertEquals("Nature 24", ((TextView) guide.findViewById(R.id.tv_epg_channel_name)).getText().toString());
        // three days of 24 programmes each (60 + 45 + 75 minutes, eight times a day)
        se.emilsjolander.stickylistheaders.StickyListHeadersListView list = guide.findViewById(R.id.slhlv_epg_list);
        // 1440 minutes a day over a 180-minute cycle is 8 cycles of 3 programmes, so 24 a day and
        // 72 for the three days.
        assertEquals(72, list.getAdapter().getCount());

        // Watch now asks for the same live entitlement as the live tab's play icon.
        guide.findViewById(R.id.fl_epg_channel_play_icon_area).performClick();
        await(() -> requested("GET /agw/entitlement?id=live-nature"));
        long end = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > end);
    }
}
