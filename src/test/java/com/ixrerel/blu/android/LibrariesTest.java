/*
 * Drives the stats, watch-history, SixPack and analytics libraries through their public calls and
 * checks what each one leaves on the local backend server, whose logs hold every stats event,
 * history record, conversion and request. Stats tests take a snapshot of the event count first and
 * read only the events added after it, because the server keeps its logs for the whole run.
 * Watch-history calls report through a Callback that stores either the body or the error, and the
 * test blocks on that value. The analytics test steps through real activities from one started
 * intent to the next, then answers the consent dialog twice and reads what the analytics shadow
 * recorded.
 */
package com.ixrerel.blu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.brivolor.sixpack.ExperimentBuilder;
import com.brivolor.sixpack.SixPack;
import com.brivolor.sixpack.network.models.Alternative;
import com.brivolor.sixpack.network.models.ParticipateResponse;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.application.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;
import lorravia.statsv3.LorraViaStats;
import lorravia.statsv3.model.AB;
import lorravia.statsv3.model.BufferWaitTime;
import lorravia.statsv3.model.DubSub;
import lorravia.statsv3.model.ErrorBase;
import lorravia.statsv3.model.ExoPlayerLog;
import lorravia.statsv3.model.Heartbeat;
import lorravia.statsv3.model.NextEpisode;
import lorravia.statsv3.model.Pause;
import lorravia.statsv3.model.PlayItemChange;
import lorravia.statsv3.model.PlayerBase;
import lorravia.statsv3.model.PrerollImpression;
import lorravia.statsv3.model.PrerollInteraction;
import lorravia.statsv3.model.Seek;
import lorravia.statsv3.model.SkipIntro;
import lorravia.userhistory.connection.callback.Callback;
import lorravia.userhistory.connection.response.Response;
import lorravia.userhistory.model.collect.Episode;
import lorravia.userhistory.model.collect.EpisodeBulk;
import lorravia.userhistory.model.collect.EpisodeBulkEntity;
import lorravia.userhistory.model.collect.Movie;
import lorravia.userhistory.model.collect.MovieBulk;
import lorravia.userhistory.model.collect.MovieBulkEntity;
import lorravia.userhistory.model.delivery.UserHistory;
import lorravia.userhistory.model.delivery.UserWidget;
import lorravia.userhistory.model.update.ContentVisibility;
import managers.AnalyticsTracker;
import managers.SessionManager2;

/** The stats, watch-history, experiment and analytics libraries: what each public call makes its server hold. */
@RunWith(RobolectricTestRunner.class)
public class LibrariesTest {

    /** The app started on a device where a user is signed in: the stats header carries the user's token. */
    public static class SignedInApp extends TestApp {
        /**
         * Writes a signed-in user and an access token into the "session" preferences before
         * calling super.onCreate, so the values are already stored when the application's own
         * start-up runs; the first stats test expects user id "42" and the header "Bearer at-lib"
         * from them.
         */
        @Override
        public void onCreate() {
            // commit() writes synchronously, so the values are on disk before super.onCreate runs;
            // apply() would only promise a later write.
            getSharedPreferences("session", MODE_PRIVATE).edit().putString("user", "{\"email\":\"demo@example.com\",\"userId\":\"42\"}")
                    .putString("access_token", "at-lib").commit();
            super.onCreate();
        }
    }

    /** The v3 events posted to the collector since the given count, by path. */
    private static Map<String, String[]> v3Since(int from, int count) {
        // Keyed by path, so a second event on the same path replaces the first; the map is never
        // cleared between polls, so entries are only added or replaced.
        Map<String, String[]> byPath = new ConcurrentHashMap<>();
        // Each poll re-reads the whole event list from `from` onward and succeeds once at least
        // `count` distinct v3 paths are present; with count 12, twelve different paths must have
        // arrived, whatever order they came in.
        AppTestSupport.await(() -> {
            List<String[]> events = BackendServer.get().statsEvents();
            // In each event, index 0 is the collector version and index 1 the path; events before
            // `from` come from earlier tests and are skipped.
            for (String[] e : events.subList(from, events.size())) if (e[0].equals("v3")) byPath.put(e[1], e);
            return byPath.size() >= count;
        });
        return byPath;
    }

    /**
     * Index 2 of an event is its JSON body, parsed here as an object.
     */
    private static JsonObject body(String[] event) {
        return JsonParser.parseString(event[2]).getAsJsonObject();
    }

    // --- 1. Stats v3: the library calls no screen makes -----------------------------------------------

    @Test
    @Config(application = SignedInApp.class)
    public void statsV3CallsNoScreenMakesReachTheCollectorWithTheirPathAndFields() {
        AppTestSupport.loadConfig(); // the region's platform is the events' application id
        // Only events posted after this count belong to this test.
        int from = BackendServer.get().statsEvents().size();
        // The shared base is built before any send, with a screen and item; every later builder in
        // this test runs after it.
        LorraViaStats.getInstance().getBase().uponBase().setScreenName("Player").setItemId("m-harbour").build();
        // A fresh player session id is made before the player base, and the pause event's "psi" is
        // compared with it below.
        LorraViaStats.getInstance().setRandomPlayerSessionId();
        new PlayerBase.PlayerBaseBuilder().setPlayerName("ExoPlayer").setPlayerVersion("2.19.1")
                .setPlayerSessionStartDate("2026-12-15 10:00:00").setContentTitle("Harbour").build();
        new ErrorBase.ErrorBaseBuilder().setErrorCode(4001).setErrorMessage("decoder").setErrorCategory("player")
                .setErrorType("source").setFreeRam("512").build();

        // Twelve sends follow, one per path, matching the twelve rows of `expected` and the count
        // passed to v3Since.
        new AB.ABBuilder().setTestName("home-rows").setTestVariation("wide").build().sendAB();
        new DubSub.DubSubBuilder().setDubbing("tr").setSubtitle("en").build().sendDubSub();
        new ExoPlayerLog.Builder().setCustomData("renderer 1").build().sendLog();
        new NextEpisode.NextEpisodeBuilder().setChannel("player").setUserActionType(NextEpisode.UserActionType.CLICK.toString()).build().sendNextEpisode();
        new PlayItemChange.PlayItemChangeBuilder().setChannel("player").setNextItemId("m-kite").setNextItemTitle("Kite").setLive(false).build().sendPlayItemChange();
        new PrerollImpression.PrerollImpressionBuilder().setTrailerItemId("clip-harbour").setTrailerContentTitle("Harbour trailer").build().sendPrerollImpression();
        new PrerollInteraction.PrerollInteractionBuilder().setTrailerItemId("clip-harbour").setTrailerContentTitle("Harbour trailer")
                .setInteractionType(PrerollInteraction.InteractionType.ADD_TO_FAV.toString()).build().sendPrerollInteraction();
        new SkipIntro.SkipIntroBuilder().setChannel("button").build().sendSkipGeneric();
        new Heartbeat.HeartbeatBuilder().setPlayDuration(30).setMediaLength(5880).setIsLive(false).setPlayerPosition(630).build().sendHeartbeat();
        new Pause.PauseBuilder().setPausePosition(630).setPauseDuration(12).build().sendPause();
        new Seek.SeekBuilder().setSeekFrom(630).setSeekTo(900).build().sendSeek();
        new BufferWaitTime.BufferWaitTimeBuilder().setBufferWaitTime("3").build().sendBufferWaitTime();

        Map<String, String[]> got = v3Since(from, 12);
        // Each row is path, body key, expected text. CLICK's toString arrives as "click",
        // ADD_TO_FAV as "add_to_favorites", and numbers such as 630 are compared as strings
        // through getAsString.
        String[][] expected = {{"a-b", "tvr", "wide"}, {"dub-sub", "sub", "en"}, {"android-exoplayer-log", "customData", "renderer 1"},
                {"next-episode", "uac", "click"}, {"player-item-change", "nii", "m-kite"}, {"pre-roll-impression", "tii", "clip-harbour"},
                {"pre-roll-interaction", "it", "add_to_favorites"}, {"skip-intro", "ch", "button"}, {"heartbeat", "pp", "630"},
                {"pause", "for", "12"}, {"seek", "to", "900"}, {"buffer-wait-time", "bwt", "3"}};
        for (String[] e : expected) {
            JsonObject body = body(got.get(e[0]));
            // The path is the failure message, so a mismatch names the event it came from.
            assertEquals(e[0], e[2], body.get(e[1]).getAsString());
            assertEquals(e[0], "42", body.get("ui").getAsString());
            // Index 3 holds the request's authorization header, built from the token that
            // SignedInApp stored.
            assertEquals(e[0], "Bearer at-lib", got.get(e[0])[3]);
        }
        // the player events carry the session, the ones that drop player fields do so
        assertEquals(LorraViaStats.getInstance().getPlayerSessionId(), body(got.get("pause")).get("psi").getAsString());
        // next-episode drops the player name even though PlayerBase set one before it was sent.
        assertFalse(body(got.get("next-episode")).has("pn"));
    }

    /**
     * A send to a collector that refuses connections is lost: after the real address is restored,
     * only the next event arrives and the failed one is never sent again.
     */
    @Test
    public void aStatsEventForACollectorThatIsDownIsDroppedAndTheNextOneGoesOut() throws Exception {
        AppTestSupport.loadConfig();
        // The package info's metaData is changed in place through the Robolectric shadow, so code
        // that reads the manifest metadata afterwards sees the new URL.
        android.os.Bundle meta = shadowOf(App.getInstance().getPackageManager())
                .getInternalMutablePackageInfo(App.getInstance().getPackageName()).applicationInfo.metaData;
        String url = meta.getString("BluPointStatsV3ServerUrl");
        int closedPort;
        // Port 0 asks for any free port; the socket is closed when the try block ends, so nothing
        // listens there and connections are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // The base is built while the real address is in place and is rebuilt with
        // uponBase().build() after each LorraViaStats.with call below.
        lorravia.statsv3.model.Base base = LorraViaStats.getInstance().getBase().uponBase().setScreenName("Home").build();
        meta.putString("BluPointStatsV3ServerUrl", "http://127.0.0.1:" + closedPort + "/stats/v3/");
        LorraViaStats.with(App.getInstance());
        base.uponBase().build();
        new AB.ABBuilder().setTestName("down").setTestVariation("a").build().sendAB();
        // the send reads the collector's address when it runs: it has run once a task queued after it runs
        java.util.concurrent.CountDownLatch tried = new java.util.concurrent.CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one at a time in the order queued, so this countDown runs
        // only after the send queued before it has finished.
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(tried::countDown);
        AppTestSupport.await(() -> tried.getCount() == 0);

        // Restores the real address and re-initialises the library with it, then rebuilds the base
        // the same way as before.
        meta.putString("BluPointStatsV3ServerUrl", url);
        LorraViaStats.with(App.getInstance());
        base.uponBase().build();
        // Counted after the failed attempt, so v3Since sees only the "up" event.
        int from = BackendServer.get().statsEvents().size();
        new AB.ABBuilder().setTestName("up").setTestVariation("a").build().sendAB();
        assertEquals("up", body(v3Since(from, 1).get("a-b")).get("tn").getAsString());
        // Searches the whole log, not just the part after `from`, so a late resend of the "down"
        // event would also fail this check.
        assertTrue(BackendServer.get().statsEvents().stream().noneMatch(e -> e[2].contains("\"down\"")));
    }

    // --- 2. Stats v2: the player's events --------------------------------------------------------------

    @Test
    public void statsV2PlayerEventsReachTheV2Collector() {
        // Covers the v2 library, whose classes share simple names with the imported v3 ones and
        // are therefore written with their full package names.
        AppTestSupport.loadConfig();
        int from = BackendServer.get().statsEvents().size();
        new lorravia.stats.model.PageView.PageViewBuilder().setScreenName("Player").build().sendPageView();
        lorravia.stats.LorraViaStats.getInstance().setRandomPlayerSessionId();
        new lorravia.stats.model.PlayerBase.PlayerBaseBuilder().setPlayerName("ExoPlayer").setPlayerVersion("2.9.6")
                .setPlayerSessionStartDate("2026-12-15 10:00:00").setContentTitle("Harbour").build();
        // The player base and error base are built but never sent, so neither path appears in the
        // list awaited below.
        new lorravia.stats.model.ErrorBase.ErrorBaseBuilder().setErrorCode("4001").setErrorMessage("decoder").build();
        new lorravia.stats.model.Event.EventBuilder().setEventName("widget-play").setEventValue(Collections.singletonMap("ii", "m-harbour"))
                .setItemId("m-harbour").setVodType("SVOD").build().sendEvent();
        new lorravia.stats.model.Error.ErrorBuilder().setCustomData("renderer 1").build().sendError();
        new lorravia.stats.model.Heartbeat.HeartbeatBuilder().setPlayDuration(30).setMediaLength(5880).setIsLive(false).setPlayerPosition(630).build().sendHeartbeat();
        new lorravia.stats.model.Pause.PauseBuilder().setPausePosition(630).setPauseDuration(12).build().sendPause();
        new lorravia.stats.model.Seek.SeekBuilder().setSeekFrom(630).setSeekTo(900).build().sendSeek();
        new lorravia.stats.model.BufferWaitTime.BufferWaitTimeBuilder().setBufferWaitTime("3").build().sendBufferWaitTime();

        // Cleared and rebuilt on every poll, so paths from earlier polls do not pile up; the check
        // needs all seven paths, among them "buffer_wait_time", spelled with underscores here
        // unlike v3's "buffer-wait-time".
        List<String> paths = new CopyOnWriteArrayList<>();
        AppTestSupport.await(() -> {
            paths.clear();
            List<String[]> events = BackendServer.get().statsEvents();
            for (String[] e : events.subList(from, events.size())) if (e[0].equals("v2")) paths.add(e[1]);
            return paths.containsAll(List.of("pageview", "event", "error", "heartbeat", "pause", "seek", "buffer_wait_time"));
        });
        // reduce((a, b) -> b) keeps the last v2 seek in the log, the one this test sent, even when
        // earlier tests posted seeks too.
        String[] seek = BackendServer.get().statsEvents().stream().filter(e -> e[0].equals("v2") && e[1].equals("seek")).reduce((a, b) -> b).get();
        assertEquals(900, body(seek).get("to").getAsInt());
        // The seek body carries "ti" with the content title set on the player base before it.
        assertEquals("Harbour", body(seek).get("ti").getAsString());
    }

    // --- 3. Watch history -------------------------------------------------------------------------

    /** The body of a delivery answer, or the error the library handed on. */
    private static final class Answer implements Callback {
        /**
         * Atomic because the answer may be set on another thread while the test thread waits on
         * it.
         */
        final AtomicReference<Object> result = new AtomicReference<>();

        @Override
        public void onSuccess(String responseBody) {
            result.set(responseBody);
        }

        @Override
        public void onError(Response error) {
            result.set(error);
        }

        /**
         * Waits for the answer and parses it; an error answer fails the test instead of being
         * parsed.
         */
        JsonObject json() {
            Object got = AppTestSupport.await(result);
            if (!(got instanceof String)) throw new AssertionError("error answer");
            return JsonParser.parseString((String) got).getAsJsonObject();
        }
    }

    /**
     * Looks up one content id for the fixed user and profile, blocking until the delivery answers.
     */
    private static JsonObject byContentId(String contentId) {
        Answer answer = new Answer();
        UserHistory.getUserHistoryByContentId("u-lib", "p-lib", contentId, answer);
        return answer.json();
    }

    /**
     * Every record uses user "u-lib" and profile "p-lib", the same pair the delivery lookups ask
     * for; a movie is its own container.
     */
    private static Movie movie(String id, int at) {
        return new Movie.Builder().setUserId("u-lib").setProfileId("p-lib").setItemId(id).setContainerId(id).setDuration(5880)
                .setCurrentTime(at).setVodType("SVOD").setGenres(List.of("drama")).setChannel("player").build();
    }

    /**
     * All episodes share the container "s-lantern", which is what the parent-id lookup below
     * finds.
     */
    private static Episode episode(String id, int episode, int at) {
        return new Episode.Builder().setUserId("u-lib").setProfileId("p-lib").setItemId(id).setContainerId("s-lantern").setSeasonNumber(1)
                .setEpisodeNumber(episode).setDuration(2700).setCurrentTime(at).setVodType("SVOD").setGenres(List.of("drama")).setChannel("player").build();
    }

    @Test
    public void watchHistoryDeliveryAnswersWhatWasCollected() {
        // collectMovie and collectEpisode take no callback, so their arrival can only be seen by
        // querying until the record shows up.
        movie("m-harbour", 600).collectMovie();
        episode("e-lantern-1-1", 1, 900).collectEpisode();
        Answer movies = new Answer();
        new MovieBulk(new ArrayList<>(List.of(new MovieBulkEntity.Builder().setProfileId("p-lib").setItemId("m-kite")
                .setUpdatedDate("2026-12-15T10:00:00").setPayload(movie("m-kite", 300)).build()))).collectMovieBulk(movies);
        Answer episodes = new Answer();
        new EpisodeBulk(new ArrayList<>(List.of(new EpisodeBulkEntity.Builder().setProfileId("p-lib").setItemId("e-lantern-1-2")
                .setUpdatedDate("2026-12-15T10:05:00").setPayload(episode("e-lantern-1-2", 2, 1200)).build()))).collectEpisodeBulk(episodes);
        // The two bulk answers are awaited before any lookup, so those records are stored by then.
        AppTestSupport.await(movies.result);
        AppTestSupport.await(episodes.result);
        // Polls the lookup until m-harbour has a History object, since its single collect gives no
        // answer of its own.
        AppTestSupport.await(() -> byContentId("m-harbour").has("History"));

        assertEquals(600, byContentId("m-harbour").getAsJsonObject("History").get("CurrentTime").getAsInt());
        // "last" asks for the most recent record; the answer is e-lantern-1-2, the episode bulk
        // entry, which carries the later of the two bulk update times.
        assertEquals("e-lantern-1-2", byContentId("last").getAsJsonObject("History").get("Id").getAsString());

        Answer series = new Answer();
        UserHistory.getUserHistoryByParentId("u-lib", "p-lib", "s-lantern", series);
        // Two episodes were collected under s-lantern, e-lantern-1-1 and e-lantern-1-2, so the
        // history array has two entries.
        assertEquals(2, series.json().getAsJsonArray("History").size());

        // the widget: one container per title, newest first, from skip, limit, with the fields selected
        Answer widget = new Answer();
        // With skip 1 and limit 1 over the movie containers, newest first, the first entry is
        // dropped and one is kept: m-harbour comes second after m-kite; selecting only the title
        // leaves Image out.
        new UserWidget.Builder().setPlatform("android").setSkip(1).setLimit(1).setTypes(UserWidget.WidgetType.MOVIE_CONTAINER.getValue())
                .setSelect(new UserWidget.Select.Builder().selectTitle().build()).build().getUserHistoryWidget("u-lib", "p-lib", widget);
        JsonObject second = widget.json().getAsJsonArray("History").get(0).getAsJsonObject();
        assertEquals("m-harbour", second.get("Id").getAsString());
        assertTrue(second.has("Title"));
        assertFalse(second.has("Image"));

        Answer query = new Answer();
        // Filters the history by parent id; m-kite's container is itself, so it is the first
        // entry.
        new UserHistory.Builder().setParentIds(new ArrayList<>(List.of("m-kite"))).build().getUserHistory("u-lib", "p-lib", query);
        assertEquals("m-kite", query.json().getAsJsonArray("History").get(0).getAsJsonObject().get("Id").getAsString());

        // hidden from the user's history, then shown again
        Answer hide = new Answer();
        // The hide answer is awaited before the lookup, so the lookup runs after the change has
        // been made.
        new ContentVisibility.Builder().setUserId("u-lib").setContainerId("m-harbour").setVisibility(false).build().updateContentVisibility(hide);
        AppTestSupport.await(hide.result);
        assertFalse(byContentId("m-harbour").has("History"));
        Answer show = new Answer();
        new ContentVisibility.Builder().setUserId("u-lib").setContainerId("m-harbour").setVisibility(true).build().updateContentVisibility(show);
        AppTestSupport.await(show.result);
        assertTrue(byContentId("m-harbour").has("History"));
    }

    @Test
    public void aRecordWithoutItsProfileIsRefusedWithTheServersMessage() {
        Answer refused = new Answer();
        // The record has no profile id, and the bulk entity has none either.
        Movie noProfile = new Movie.Builder().setUserId("u-lib").setItemId("m-reef").setContainerId("m-reef").setDuration(10).setCurrentTime(5).build();
        new MovieBulk(new ArrayList<>(List.of(new MovieBulkEntity.Builder().setItemId("m-reef").setUpdatedDate("2026-12-15T10:00:00")
                .setPayload(noProfile).build()))).collectMovieBulk(refused);
        // The callback got a Response through onError, so the cast holds; the server's status and
        // message are carried in it.
        Response error = (Response) AppTestSupport.await(refused.result);
        assertEquals(400, error.getError().getStatusCode());
        assertEquals("ProfileId and ItemId are required.", error.getError().getMessage());
    }

    @Test
    public void aDeliveryFromACollectorThatIsDownAnswersAnError() throws Exception {
        // A port that was bound and then released, so connections to it are refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        shadowOf(App.getInstance().getPackageManager()).getInternalMutablePackageInfo(App.getInstance().getPackageName()).applicationInfo
                .metaData.putString("LorraViaUserHistoryDeliveryBaseUrl", "http://127.0.0.1:" + closedPort + "/history/delivery/");
        // Re-initialises the history library so it picks up the changed delivery URL before the
        // lookup.
        lorravia.userhistory.LorraViaUserHistory.with(App.getInstance());
        Answer down = new Answer();
        UserHistory.getUserHistoryByContentId("u-lib", "p-lib", "last", down);
        // A refused connection reaches the callback as a Response through onError, not as an
        // exception.
        assertTrue(AppTestSupport.await(down.result) instanceof Response);
    }

    // --- 4. SixPack ----------------------------------------------------------------------------------

    @Test
    public void sixPackGivesEachClientOneOfTheAlternativesAndKeepsItsConversion() {
        // The instance identifies itself as client-1 on every call until setClientId changes it.
        SixPack sixPack = SixPack.buildInstance(BackendServer.url() + "/sixpack/", "client-1");
        List<String> answers = new CopyOnWriteArrayList<>();
        // The same client takes part twice; both answers must name the same alternative, whichever
        // of the two it is.
        for (int i = 0; i < 2; i++) {
            sixPack.createExperiment(new ExperimentBuilder().withName("home-rows")
                    .withAlternatives(new Alternative("control"), new Alternative("wide")).build(), (ParticipateResponse r) -> {
                        assertTrue(r.isOK());
                        answers.add(r.getSelectedAlternative().getName());
                    });
        }
        // Both callbacks have run, since the list grows only inside them.
        AppTestSupport.await(() -> answers.size() == 2);
        assertTrue(List.of("control", "wide").contains(answers.get(0)));
        assertEquals(answers.get(0), answers.get(1));
        // The conversion is awaited by client id on the server, because convertExperiment has no
        // callback.
        sixPack.convertExperiment("home-rows");
        AppTestSupport.await(() -> BackendServer.get().conversions("home-rows").contains("client-1"));

        // one alternative only is refused; a client that never took part does not convert
        AtomicReference<ParticipateResponse> refused = new AtomicReference<>();
        // An experiment with a single alternative is answered with a response whose isOK is false.
        sixPack.createExperiment(new ExperimentBuilder().withName("home-rows").withAlternatives(new Alternative("control")).build(), refused::set);
        assertFalse(AppTestSupport.await(refused).isOK());
        // client-2 never took part, so its conversion is sent but not recorded.
        sixPack.setClientId("client-2");
        sixPack.convertExperiment("home-rows");
        // Waits for both convert requests, client-1's and client-2's, to be logged, so the server
        // has handled client-2's before conversions are read.
        AppTestSupport.await(() -> BackendServer.get().requestLog().stream().filter(l -> l.startsWith("GET /sixpack/convert")).count() == 2);
        // Only client-1 appears, so the later convert changed nothing.
        assertEquals(List.of("client-1"), BackendServer.get().conversions("home-rows"));
    }

    // --- 5. Analytics fan-out ---------------------------------------------------------------------------

    @Test
    public void screensAndEventsReachFirebaseAndConsentTurnsItOffAndOn() {
        // The shadow keeps its events in a static list, which is cleared so entries from earlier
        // tests do not count.
        ShadowFirebaseAnalytics.events.clear();

        Activity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        AtomicReference<Intent> next = new AtomicReference<>();
        // getNextStartedActivity hands an intent out only once, so the first non-null one is kept
        // in `next` with compareAndSet and the later polls just see it.
        AppTestSupport.await(() -> (next.get() != null || next.compareAndSet(null, shadowOf(init).getNextStartedActivity())) && next.get() != null);
        // The video landing screen is built from the intent the init screen started, and its setup
        // logs a screen_view.
        Activity video = Robolectric.buildActivity(VideoLandingPageActivity.class, next.get()).setup().get();
        assertTrue(ShadowFirebaseAnalytics.events.contains("screen_view " + App.getInstance().getString(R.string.ga_screen_name_video_landing)));

        // The category and action reach the shadow lowercased as "player play".
        AnalyticsTracker.getInstance().trackEvent("Player", "play", "m-harbour", null);
        assertTrue(ShadowFirebaseAnalytics.events.contains("player play"));

        video.findViewById(R.id.bt_video_landing_next).performClick();
        // Cleared so that the poll below stores the intent started by the video screen, not the
        // old one.
        next.set(null);
        AppTestSupport.await(() -> (next.get() != null || next.compareAndSet(null, shadowOf(video).getNextStartedActivity())) && next.get() != null);
        Robolectric.buildActivity(LandingActivity.class, next.get()).setup();
        // The landing screen asks for consent in a dialog; the test waits until the dialog is both
        // created and showing.
        AppTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Declining turns analytics collection off and leaves category C0002 without consent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppTestSupport.await(() -> Boolean.FALSE.equals(ShadowFirebaseAnalytics.collection));
        assertFalse(SessionManager2.getInstance().isCategoryConsentGiven("C0002"));

        // asked again in the same process (the consent SDK forgets the answer), the user now accepts
        App.getInstance().getSharedPreferences("onetrust-stand-in", 0).edit().clear().commit();
        // Building the landing screen again from the same intent shows the consent dialog again,
        // now that its stored answer was cleared.
        Robolectric.buildActivity(LandingActivity.class, next.get()).setup();
        AppTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Accepting turns collection back on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.await(() -> Boolean.TRUE.equals(ShadowFirebaseAnalytics.collection));
    }
}
