/*
 * Keeps one pending deep link for the whole app and routes it once a suitable screen is showing.
 * setDeepLink stores the link as a DeepLinkRequest. LandingActivity calls handleLandingLink for
 * operator logins, handlePinReset moves PIN-reset parameters into the session, and MainActivity
 * calls route for everything else. Content links are resolved through AgwApi and then open a movie
 * or series detail screen, or start playback that resumes from the profile's watch history. Each
 * handled path ends in clearRequest so a link acts only once, and the network callbacks read the
 * shared request field when they run, not when they were started.
 */
package com.ixrerel.blu.android.managers.deeplink;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import lorravia.statsv3.model.ViewDetail;
import lorravia.userhistory.connection.callback.Callback;
import lorravia.userhistory.connection.response.Response;
import lorravia.userhistory.model.delivery.UserHistory;

import com.ixrerel.blu.android.ContentListActivity;
import com.ixrerel.blu.android.InitActivity;
import com.ixrerel.blu.android.LandingActivity;
import com.ixrerel.blu.android.MainActivity;
import com.ixrerel.blu.android.MovieDetailActivity;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.SeriesDetailActivity;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.interfaces.FragmentNavigator.PageRoute;
import com.ixrerel.blu.android.models.DeepLinkInfo;
import com.ixrerel.blu.android.models.stats.WidgetAnalysis;
import com.ixrerel.blu.android.models.userhistory.Histories;
import com.ixrerel.blu.android.retrofit.model.Content;
import com.ixrerel.blu.android.retrofit.model.Props;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.model.AccountInfo;
import com.ixrerel.blu.android.retrofitagw.model.User;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Locale;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.api.AgwApi;
import app.base.BaseActivity;
import managers.AnalyticsTracker;
import managers.SessionManager2;
import app.playback.PlaybackLauncher;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;

/**
 * Holds no state other than the pending request, and every caller reaches it through getInstance,
 * so all screens share the same pending link.
 */
public class DeepLinkManager {

    /**
     * Created eagerly when the class loads. Nothing synchronizes access to request, so reads and
     * writes from different callbacks see whatever was stored last.
     */
    private static final DeepLinkManager instance = new DeepLinkManager();

    /**
     * The link waiting to be routed, or null when none is pending. The public methods check
     * hasDeepLink first, while openPushLink and openContentListDetail dereference it directly and
     * rely on their callers having done that check.
     */
    private DeepLinkRequest request;

    /**
     * Replaces any link that is still pending, so a second call before routing drops the first
     * link. The routing below reads only getDestination, getUri, getWebUrl and isWatchPage from
     * the wrapped request.
     */
    public void setDeepLink(Uri deepLink) {
        request = new DeepLinkRequest(deepLink);
    }

    /**
     * Only OPERATOR_LOGIN is acted on here, because the switch has no default. Any other
     * destination stays pending so that MainActivity's route can take it later.
     */
    public void handleLandingLink(LandingActivity activity) {
        if (hasDeepLink()) {
            // The open event is sent on every call made while a link is pending. A link that
            // passes through here without being handled is therefore tracked again when route
            // runs.
            AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.opened_deep_link), request.getWebUrl(), null, null);
            switch (request.getDestination()) {
                case OPERATOR_LOGIN:
                    // Uri.getQueryParameter returns null when the parameter is absent, and that
                    // value is passed to loginWithToken unchanged. The request is cleared right
                    // after the login starts, before its network calls answer, so the restart into
                    // InitActivity does not find the link again.
                    loginWithToken(activity, request.getUri().getQueryParameter("token"));
                    clearRequest();
                    break;
            }
        }
    }

    public boolean hasDeepLink() {
        return request != null;
    }

    /**
     * Dispatches on the request's destination. Most branches clear the request before returning.
     * The detail and content-list branches leave clearing to openPushLink's callbacks or to
     * openContentListDetail. The operator-login prompt leaves the request pending.
     */
    public void route(final MainActivity activity) {

        if (hasDeepLink()) {
            AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.opened_deep_link), request.getWebUrl(), null, null);
            switch (request.getDestination()) {
                case MOVIE_DETAIL:
                case SERIES_DETAIL:
                case OTHER_DETAIL:
                    // The home page is opened first so that the detail screen or player started by
                    // openPushLink opens on top of it. The request stays pending until the content
                    // lookup answers.
                    activity.navigateTo(PageRoute.HomePage);
                    openPushLink(activity);
                    break;
                case Series:
                case Movies:
                case Child:
                case Discovery:
                case Documentary:
                case TVODHomePage:
                case DownloadableContents:
                    // A section page is opened only when App reports a control matching the
                    // destination's path regex. Otherwise the user lands on the home page, so a
                    // link to a section this client lacks never opens an empty page.
                    if (App.getInstance().hasMatchingControl(request.getDestination().getPathRegex())) {
                        activity.navigateTo(request.getDestination());
                    } else {
                        activity.navigateTo(PageRoute.HomePage);
                    }
                    clearRequest();
                    break;
                case LiveTv:
                    // In the "mena" region a live-TV link always goes to the home page. Elsewhere,
                    // a watch-page link goes through openPushLink, whose LiveTv-path check decides
                    // between a lookup by URL and a lookup by path. A plain live-TV link opens the
                    // LiveTv page.
                    if ("mena".equals(SessionManager2.getInstance().getClientInfo().getRegion()))
                        activity.navigateTo(PageRoute.HomePage);
                    else if (request.isWatchPage()) {
                        activity.navigateTo(PageRoute.HomePage);
                        openPushLink(activity);
                    } else
                        activity.navigateTo(PageRoute.LiveTv);
                    clearRequest();
                    break;
                // Account pages open directly, with no control check, because they do not depend
                // on the section controls that App holds.
                case MyAccount:
                case MyWatchList:
                case MyRents:
                case MyDownloaded:
                    activity.navigateTo(request.getDestination());
                    clearRequest();
                    break;
                // The home page is opened underneath, and openContentListDetail then starts
                // ContentListActivity. That method clears the request only when the path matches
                // one of the three content-list regexes.
                case CONTENT_LIST_DETAIL:
                case CONTENT_LIST_DETAIL_INT:
                case CONTENT_LIST_DETAIL_AR:
                    activity.navigateTo(PageRoute.HomePage);
                    openContentListDetail(activity);
                    break;
                case OPERATOR_LOGIN:
                    // Uri.getQueryParameter gives null for a missing parameter. Both values are
                    // checked with TextUtils.isEmpty before either is compared or used for the
                    // prompt.
                    String userId = request.getUri().getQueryParameter("userid");
                    String token = request.getUri().getQueryParameter("token");
                    // A signed-in user is asked before the session is switched. The prompt appears
                    // only when the link carries both a token and a userid that, once trimmed,
                    // differs from the session user's id. For example, with session id "42", a
                    // userid of " 42 " trims to "42" and the request is just cleared, while a
                    // userid of "7" shows the sheet.
                    if (SessionManager2.getInstance().getUser().isOK()) {
                        activity.navigateTo(PageRoute.HomePage);
                        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(userId) && !SessionManager2.getInstance().getUser().getId().equals(userId.trim())) {
                            // Continue calls onOperatorLoginConfirm, which logs in with the token
                            // captured here. While the sheet is showing, the request is not
                            // cleared.
                            new CustomBottomSheetDialogFragment()
                                    .setMessage(App.getInstance().getLocalizedResources().getString(R.string.login_operator_popup))
                                    .setPositiveButton(
                                            App.getInstance().getLocalizedResources().getString(R.string.dialogButtonContinue),
                                            view -> this.onOperatorLoginConfirm(activity, token, view))
                                    .setNegativeButton(
                                            App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel),
                                            DeepLinkManager::onOperatorLoginCancel)
                                    .showSheet(activity.getSupportFragmentManager());
                        } else {
                            clearRequest();
                        }
                    } else {
                        // With no signed-in user there is nothing to confirm, so the token is used
                        // right away and the app restarts through loginWithToken.
                        loginWithToken(activity, token);
                        clearRequest();
                    }
                    break;
                default:
                    // Any other destination opens the home page and drops the link. A PIN-reset
                    // link reaching this point is also dropped, so handlePinReset has to run
                    // before route for that link to take effect.
                    activity.navigateTo(PageRoute.HomePage);
                    clearRequest();
                    break;
            }
        }
    }

    /**
     * Accepts the three PIN_RESET destinations. It copies the verifytoken and profileid query
     * parameters into a DeepLinkInfo on the session, then clears the request. A missing parameter
     * is stored as null, because getQueryParameter returns null for it. Any other destination is
     * left pending.
     */
    public void handlePinReset() {
        if (hasDeepLink() && (request.getDestination() == PageRoute.PIN_RESET || request.getDestination() == PageRoute.PIN_RESET_INT || request.getDestination() == PageRoute.PIN_RESET_AR)) {
            String mPinToken = request.getUri().getQueryParameter("verifytoken");
            String mProfileId = request.getUri().getQueryParameter("profileid");
            DeepLinkInfo linkInfo = new DeepLinkInfo(mPinToken, mProfileId);
            SessionManager2.getInstance().setDeepLinkInfo(linkInfo);
            clearRequest();
        }
    }

    /**
     * Drops the pending link. hasDeepLink then returns false until the next setDeepLink, so
     * repeated calls to route or handleLandingLink do nothing.
     */
    private void clearRequest() {
        request = null;
    }

    /**
     * Returns the shared instance created at class load. It never returns null, and it never
     * creates a second manager.
     */
    public static DeepLinkManager getInstance() {
        return instance;
    }

    /**
     * The path is checked again against all three content-list regexes, whichever of the three
     * destinations routed here. On a match, ContentListActivity receives the raw path under
     * "deep_link_url" together with "type_request" 1. On no match the request stays pending.
     */
    private void openContentListDetail(MainActivity activity) {
        if (request.getUri().getPath().matches(PageRoute.CONTENT_LIST_DETAIL.getPathRegex())
                || request.getUri().getPath().matches(PageRoute.CONTENT_LIST_DETAIL_INT.getPathRegex())
                || request.getUri().getPath().matches(PageRoute.CONTENT_LIST_DETAIL_AR.getPathRegex())) {
            Intent intent = new Intent(activity, ContentListActivity.class);
            intent.putExtra("deep_link_url", request.getUri().getPath());
            intent.putExtra("type_request", 1);
            activity.startActivity(intent);
            clearRequest();
        }
    }

    /**
     * A path matching the LiveTv regex is looked up with getContentByUrl, and any other path with
     * getContentByPath. Both callbacks then handle the returned Content in the same way: detail
     * screens, resumed playback or live playback, with showMissingContent on an unknown type or a
     * failed lookup.
     */
    private void openPushLink(final MainActivity activity) {
        if (request.getUri().getPath().matches(PageRoute.LiveTv.getPathRegex())) {
            AgwApi.getContentByUrl(request.getUri().getPath(), new BaseCallbackAgw<Content>() {
                @Override
                public void onSuccess(Content detail) {
                    // When the network is down by the time the answer arrives, or the content has
                    // no id, nothing happens. The request stays pending and the loading view is
                    // left as it was.
                    if (App.getInstance().isNetworkConnected()) {
                        if (!TextUtils.isEmpty(detail.getId())) {
                            // These Props label the opening as a push-link widget. The same object
                            // goes to the detail screens, to PlaybackLauncher and to
                            // sendWidgetAnalysis, so all three report the same widget fields.
                            final Props props = new Props();
                            props.setUrl(App.getInstance().getString(R.string.widgetAnalysisUrlPushLink));
                            props.setIxName(App.getInstance().getString(R.string.widgetAnalysisIxNamePushLink));
                            props.setTitle(App.getInstance().getString(R.string.widgetAnalysisWidgetTitlePushLink));
                            props.setType(App.getInstance().getString(R.string.widgetAnalysisTypePushLink));
                            props.setSource(App.getInstance().getString(R.string.widgetAnalysisSubTypeAutomation));
                            props.setVariation(App.getInstance().getString(R.string.widgetAnalysisVariationControl));
                            // The Crashlytics "Title" key names what was opened. Episodes are
                            // formatted with Locale.ENGLISH so that the numbers keep ASCII digits
                            // whatever the UI locale is. For example, series "Show", season 2,
                            // episode 5, with shortenings "S" and "E", gives "Show | S2 | E5".
                            // Everything else uses the plain title.
                            FirebaseCrashlytics.getInstance().setCustomKey("Title", detail.getContentType().equals("Episode") ?
                                    String.format(Locale.ENGLISH, "%s | %s%d | %s%d",
                                            detail.getSeriesTitle(),
                                            App.getInstance().getLocalizedResources().getString(R.string.shorteningSeason), detail.getSeasonNumber(),
                                            App.getInstance().getLocalizedResources().getString(R.string.shorteningEpisode), detail.getEpisodeNumber()) :
                                    detail.getTitle());
                            // Switching on a String compares with equals, so any type other than
                            // the listed literals, including a different letter case, falls to
                            // default and shows the missing-content message.
                            switch (detail.getContentType()) {
                                case "Movie":
                                case "MovieContainer":
                                    // On a watch page, a MovieContainer is relabelled "Movie"
                                    // before playback. The loading view is shown while the
                                    // profile's history for this id is fetched, and the request is
                                    // cleared at once, without waiting for the history.
                                    if (request.isWatchPage()) {
                                        detail.setContentType("Movie");
                                        activity.getLoadingView().setVisibility(View.VISIBLE);
                                        UserHistory.getUserHistoryByParentId(SessionManager2.getInstance().getUser().getUserID(), SessionManager2.getInstance().getProfile().getId(), detail.getId(), new Callback() {
                                            @Override
                                            public void onSuccess(String response) {
                                                // The history's action item, when present, supplies
                                                // the resume position through getInitialWatchTime.
                                                // When it is absent, playback starts from whatever
                                                // current time the lookup returned.
                                                Histories histories = new Gson().fromJson(response, Histories.class);
                                                Content content = histories.getActionItem();
                                                if (content != null) {
                                                    detail.setCurrentTime(detail.getInitialWatchTime(content));
                                                }
                                                PlaybackLauncher.create(activity, detail, null, false, detail.getCurrentTime(),
                                                        activity.getLoadingView(), null, props, null).play();
                                            }

                                            @Override
                                            public void onError(Response error) {
                                                // A failed history call does not stop playback. It
                                                // only loses the resume position, and the player
                                                // starts from the content's own current time.
                                                PlaybackLauncher.create(activity, detail, null, false, detail.getCurrentTime(),
                                                        activity.getLoadingView(), null, props, null).play();
                                            }
                                        });
                                        clearRequest();
                                    } else {
                                        // Outside a watch page, the movie detail screen opens with
                                        // the content id and the push-link props. The view is
                                        // reported through sendWidgetAnalysis so it counts as a
                                        // widget click.
                                        Intent intent = new Intent(activity, MovieDetailActivity.class);
                                        intent.putExtra(MovieDetailActivity.EXTRA_CONTENT_ID, detail.getId());
                                        intent.putExtra("props", props);
                                        activity.startActivity(intent);
                                        sendWidgetAnalysis(detail, props);
                                        clearRequest();
                                    }
                                    break;
                                case "SerieContainer":
                                case "Episode":
                                    // Direct series playback needs the season list. Without
                                    // seasons, even a watch-page link opens the series detail
                                    // screen instead.
                                    if (request.isWatchPage() && detail.getSeasons() != null) {
                                        // Maps each season number to its episode list, taking the
                                        // number from the first episode of that season. Seasons
                                        // with null or empty episode lists are skipped, and when
                                        // two seasons report the same number the later one
                                        // replaces the earlier. The TreeMap keeps the seasons in
                                        // ascending order.
                                        NavigableMap<Integer, ArrayList<Content>> episodeList = new TreeMap<>();
                                        for (int i = 0; i < detail.getSeasons().size(); i++) {
                                            if (detail.getSeasons().get(i).getEpisodes() != null && !detail.getSeasons().get(i).getEpisodes().isEmpty()) {
                                                episodeList.put(detail.getSeasons().get(i).getEpisodes().get(0).getSeasonNumber(), detail.getSeasons().get(i).getEpisodes());
                                            }
                                        }
                                        App.getInstance().filterAirContent(episodeList);
                                        if ("Episode".equals(detail.getContentType())) {
                                            detail.setSimilars(detail.getSimilars());
                                            detail.setContainerUrl(detail.getUrl());
                                        }
                                        // From here on, parentId holds this item's own id. It is
                                        // the id used for the history lookup when no single
                                        // episode is picked, and it is restored into id before
                                        // playback.
                                        detail.setParentId(detail.getId());
                                        Content episode = null;
                                        String episodeNumber = null;
                                        String seasonNumber = null;
                                        if (request.isWatchPage()) {
                                            // Takes the last run of digits in each of the URL's
                                            // last two segments. For example,
                                            // ".../season-2/episode-10" gives season "2" and
                                            // episode "10". Because the while loops keep the final
                                            // match, a segment such as "s01e03" yields "03".
                                            Pattern p = Pattern.compile("\\d+");
                                            String[] items = request.getUri().toString().split("/");
                                            String episodeUrl = items[items.length - 1];
                                            String seasonUrl = items[items.length - 2];
                                            Matcher m1 = p.matcher(episodeUrl);
                                            Matcher m2 = p.matcher(seasonUrl);
                                            while (m1.find()) {
                                                episodeNumber = m1.group();
                                            }
                                            while (m2.find()) {
                                                seasonNumber = m2.group();
                                            }
                                        }
                                        // An episode is picked only when both numbers were found,
                                        // the season is in the map and the episode number is at
                                        // most that season's list size. The pick is by position,
                                        // episodeNumber - 1. For example, episode "10" in an
                                        // eight-episode season fails the size check, so the
                                        // container plays instead.
                                        if (seasonNumber != null && episodeNumber != null && episodeList.get(Integer.valueOf(seasonNumber)) != null &&
                                                episodeList.get(Integer.parseInt(seasonNumber)).size() >= Integer.parseInt(episodeNumber)) {
                                            episode = episodeList.get(Integer.parseInt(seasonNumber)).get(Integer.parseInt(episodeNumber) - 1);
                                        }
                                        // Copied into an effectively final local so the anonymous
                                        // callback below can read the chosen episode.
                                        Content finalEpisode = episode;
                                        activity.getLoadingView().setVisibility(View.VISIBLE);
                                        // History is requested for the picked episode's parent, or
                                        // otherwise for the container id stored in parentId just
                                        // above. The loading view stays visible until
                                        // PlaybackLauncher is handed the loading view.
                                        UserHistory.getUserHistoryByParentId(SessionManager2.getInstance().getUser().getUserID(), SessionManager2.getInstance().getProfile().getId(), episode != null ? episode.getParentId() : detail.getParentId(), new Callback() {
                                            @Override
                                            public void onSuccess(String response) {
                                                Histories histories = new Gson().fromJson(response, Histories.class);
                                                // The whole history list is handed to App. On error
                                                // it is set to null so that no list from an earlier
                                                // lookup remains.
                                                App.getInstance().setContentList(histories.getHistoryItems());
                                                // The resume time goes to the picked episode when
                                                // there is one, and otherwise to the container,
                                                // matched by id against each history item.
                                                for (Content content : histories.getHistoryItems()) {
                                                    if (finalEpisode != null) {
                                                        if (finalEpisode.getId().equals(content.getId())) {
                                                            finalEpisode.setCurrentTime(finalEpisode.getInitialWatchTime(content));
                                                        }
                                                    } else if (detail.getId().equals(content.getId())) {
                                                        detail.setCurrentTime(detail.getInitialWatchTime(content));
                                                    }
                                                }
                                                // The container's id is set back from parentId
                                                // before it can be played, so a container launch
                                                // carries the same id that the history was fetched
                                                // with.
                                                detail.setId(detail.getParentId());
                                                PlaybackLauncher.create(activity, finalEpisode != null ? finalEpisode : detail, null, false,
                                                        finalEpisode != null ? finalEpisode.getCurrentTime() : detail.getCurrentTime(),
                                                        activity.getLoadingView(), null, props, null).play();
                                            }

                                            @Override
                                            public void onError(Response error) {
                                                App.getInstance().setContentList(null);
                                                PlaybackLauncher.create(activity, finalEpisode != null ? finalEpisode : detail, null, false,
                                                        finalEpisode != null ? finalEpisode.getCurrentTime() : detail.getCurrentTime(),
                                                        activity.getLoadingView(), null, props, null).play();
                                            }
                                        });
                                        clearRequest();
                                    } else {
                                        // An Episode link opens its series screen through
                                        // parentId, while a container opens through its own id.
                                        // This branch has not overwritten parentId, so it is the
                                        // value the lookup returned.
                                        Intent intent = new Intent(activity, SeriesDetailActivity.class);
                                        intent.putExtra(SeriesDetailActivity.EXTRA_ID, "Episode".equals(detail.getContentType()) ? detail.getParentId() : detail.getId());
                                        intent.putExtra("props", props);
                                        activity.startActivity(intent);
                                        sendWidgetAnalysis(detail, props);
                                        clearRequest();
                                    }
                                    break;
                                // Live content starts at once with the live flag set and a start
                                // position of 0, with no history lookup and no detail screen.
                                case "Live":
                                    PlaybackLauncher.create(activity, detail, null, true, 0,
                                            activity.getLoadingView(), null, props, null).play();
                                    clearRequest();
                                    break;
                                default:
                                    // showMissingContent clears the request and hides the loading
                                    // view, so an unplayable type is not retried on the next
                                    // route.
                                    showMissingContent(activity);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(BaseResponseAgw error) {
                    // A failed lookup is treated the same as an unknown content type: the request
                    // is dropped and the user sees the missing-content message.
                    showMissingContent(activity);
                }
            });
        } else {
            // Same handling as the LiveTv-path branch above. The only difference is that the
            // content is resolved from the path instead of the URL.
            AgwApi.getContentByPath(request.getUri().getPath(), new BaseCallbackAgw<Content>() {
                @Override
                public void onSuccess(Content detail) {
                    if (App.getInstance().isNetworkConnected()) {
                        if (!TextUtils.isEmpty(detail.getId())) {
                            final Props props = new Props();
                            props.setUrl(App.getInstance().getString(R.string.widgetAnalysisUrlPushLink));
                            props.setIxName(App.getInstance().getString(R.string.widgetAnalysisIxNamePushLink));
                            props.setTitle(App.getInstance().getString(R.string.widgetAnalysisWidgetTitlePushLink));
                            props.setType(App.getInstance().getString(R.string.widgetAnalysisTypePushLink));
                            props.setSource(App.getInstance().getString(R.string.widgetAnalysisSubTypeAutomation));
                            props.setVariation(App.getInstance().getString(R.string.widgetAnalysisVariationControl));
                            FirebaseCrashlytics.getInstance().setCustomKey("Title", detail.getContentType().equals("Episode") ?
                                    String.format(Locale.ENGLISH, "%s | %s%d | %s%d",
                                            detail.getSeriesTitle(),
                                            App.getInstance().getLocalizedResources().getString(R.string.shorteningSeason), detail.getSeasonNumber(),
                                            App.getInstance().getLocalizedResources().getString(R.string.shorteningEpisode), detail.getEpisodeNumber()) :
                                    detail.getTitle());
                            switch (detail.getContentType()) {
                                case "Movie":
                                case "MovieContainer":
                                    // As above, a watch page plays the movie with its resume time,
                                    // and otherwise MovieDetailActivity opens. In both cases the
                                    // request is cleared before any callback returns.
                                    if (request.isWatchPage()) {
                                        detail.setContentType("Movie");
                                        activity.getLoadingView().setVisibility(View.VISIBLE);
                                        UserHistory.getUserHistoryByParentId(SessionManager2.getInstance().getUser().getUserID(), SessionManager2.getInstance().getProfile().getId(), detail.getId(), new Callback() {
                                            @Override
                                            public void onSuccess(String response) {
                                                Histories histories = new Gson().fromJson(response, Histories.class);
                                                Content content = histories.getActionItem();
                                                if (content != null) {
                                                    detail.setCurrentTime(detail.getInitialWatchTime(content));
                                                }
                                                PlaybackLauncher.create(activity, detail, null, false, detail.getCurrentTime(),
                                                        activity.getLoadingView(), null, props, null).play();
                                            }

                                            @Override
                                            public void onError(Response error) {
                                                PlaybackLauncher.create(activity, detail, null, false, detail.getCurrentTime(),
                                                        activity.getLoadingView(), null, props, null).play();
                                            }
                                        });
                                        clearRequest();
                                    } else {
                                        Intent intent = new Intent(activity, MovieDetailActivity.class);
                                        intent.putExtra(MovieDetailActivity.EXTRA_CONTENT_ID, detail.getId());
                                        intent.putExtra("props", props);
                                        activity.startActivity(intent);
                                        sendWidgetAnalysis(detail, props);
                                        clearRequest();
                                    }
                                    break;
                                case "SerieContainer":
                                case "Episode":
                                    // Without seasons the series detail screen opens instead of
                                    // playback, even when the link points at a watch page.
                                    if (request.isWatchPage() && detail.getSeasons() != null) {
                                        NavigableMap<Integer, ArrayList<Content>> episodeList = new TreeMap<>();
                                        for (int i = 0; i < detail.getSeasons().size(); i++) {
                                            if (detail.getSeasons().get(i).getEpisodes() != null && !detail.getSeasons().get(i).getEpisodes().isEmpty()) {
                                                episodeList.put(detail.getSeasons().get(i).getEpisodes().get(0).getSeasonNumber(), detail.getSeasons().get(i).getEpisodes());
                                            }
                                        }
                                        App.getInstance().filterAirContent(episodeList);
                                        if ("Episode".equals(detail.getContentType())) {
                                            detail.setSimilars(detail.getSimilars());
                                            detail.setContainerUrl(detail.getUrl());
                                        }
                                        detail.setParentId(detail.getId());
                                        Content episode = null;
                                        String episodeNumber = null;
                                        String seasonNumber = null;
                                        if (request.isWatchPage()) {
                                            Pattern p = Pattern.compile("\\d+");
                                            // Uri.toString includes any query string, so digits in
                                            // a query attached to the last segment also count
                                            // toward the episode number.
                                            String[] items = request.getUri().toString().split("/");
                                            String episodeUrl = items[items.length - 1];
                                            String seasonUrl = items[items.length - 2];
                                            Matcher m1 = p.matcher(episodeUrl);
                                            Matcher m2 = p.matcher(seasonUrl);
                                            while (m1.find()) {
                                                episodeNumber = m1.group();
                                            }
                                            while (m2.find()) {
                                                seasonNumber = m2.group();
                                            }
                                        }
                                        // The same guarded pick by position as above. A season
                                        // missing from the map, or an episode number larger than
                                        // the list size, leaves episode null, and the container is
                                        // played.
                                        if (seasonNumber != null && episodeNumber != null && episodeList.get(Integer.valueOf(seasonNumber)) != null &&
                                                episodeList.get(Integer.parseInt(seasonNumber)).size() >= Integer.parseInt(episodeNumber)) {
                                            episode = episodeList.get(Integer.parseInt(seasonNumber)).get(Integer.parseInt(episodeNumber) - 1);
                                        }
                                        Content finalEpisode = episode;
                                        activity.getLoadingView().setVisibility(View.VISIBLE);
                                        UserHistory.getUserHistoryByParentId(SessionManager2.getInstance().getUser().getUserID(), SessionManager2.getInstance().getProfile().getId(), episode != null ? episode.getParentId() : detail.getParentId(), new Callback() {
                                            @Override
                                            public void onSuccess(String response) {
                                                Histories histories = new Gson().fromJson(response, Histories.class);
                                                App.getInstance().setContentList(histories.getHistoryItems());
                                                for (Content content : histories.getHistoryItems()) {
                                                    if (finalEpisode != null) {
                                                        if (finalEpisode.getId().equals(content.getId())) {
                                                            finalEpisode.setCurrentTime(finalEpisode.getInitialWatchTime(content));
                                                        }
                                                    } else if (detail.getId().equals(content.getId())) {
                                                        detail.setCurrentTime(detail.getInitialWatchTime(content));
                                                    }
                                                }
                                                // The container id is restored from parentId before
                                                // the launcher receives it, matching the id its
                                                // history was fetched with.
                                                detail.setId(detail.getParentId());
                                                PlaybackLauncher.create(activity, finalEpisode != null ? finalEpisode : detail, null, false,
                                                        finalEpisode != null ? finalEpisode.getCurrentTime() : detail.getCurrentTime(),
                                                        activity.getLoadingView(), null, props, null).play();
                                            }

                                            @Override
                                            public void onError(Response error) {
                                                App.getInstance().setContentList(null);
                                                PlaybackLauncher.create(activity, finalEpisode != null ? finalEpisode : detail, null, false,
                                                        finalEpisode != null ? finalEpisode.getCurrentTime() : detail.getCurrentTime(),
                                                        activity.getLoadingView(), null, props, null).play();
                                            }
                                        });
                                        clearRequest();
                                    } else {
                                        Intent intent = new Intent(activity, SeriesDetailActivity.class);
                                        intent.putExtra(SeriesDetailActivity.EXTRA_ID, "Episode".equals(detail.getContentType()) ? detail.getParentId() : detail.getId());
                                        intent.putExtra("props", props);
                                        activity.startActivity(intent);
                                        sendWidgetAnalysis(detail, props);
                                        clearRequest();
                                    }
                                    break;
                                // Live content plays immediately with start position 0, whichever
                                // lookup found it.
                                case "Live":
                                    PlaybackLauncher.create(activity, detail, null, true, 0,
                                            activity.getLoadingView(), null, props, null).play();
                                    clearRequest();
                                    break;
                                default:
                                    showMissingContent(activity);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(BaseResponseAgw error) {
                    showMissingContent(activity);
                }
            });
        }
    }

    /**
     * Does nothing when props is null. Otherwise it sends a ViewDetail carrying the item, the
     * widget fields and App's content id as the push campaign, and then an analytics event. For
     * example, with props url "U", type "T" and ixName "N", and item url "/x", the label is "U |
     * T" and the value is "N | /x".
     */
    private void sendWidgetAnalysis(Content item, Props props) {
        if (props != null) {
            WidgetAnalysis widgetAnalysis = new WidgetAnalysis();
            widgetAnalysis.setItemId(item.getId());
            widgetAnalysis.setTitle(item.getTitle());
            widgetAnalysis.setWidgetId(props.getIxName());
            widgetAnalysis.setWidgetSubType(props.getSource());
            widgetAnalysis.setWidgetTitle(props.getTitle());
            widgetAnalysis.setWidgetType(props.getType());
            widgetAnalysis.setWidgetUrl(props.getUrl());
            widgetAnalysis.setTestVariation(props.getVariation());
            new ViewDetail.ViewDetailBuilder().setItemId(item.getId()).setVodType(item.getVodType()).setTitle(item.getTitle()).setWidgetId(props.getIxName())
                    .setWidgetSubType(props.getSource()).setWidgetTitle(props.getTitle()).setWidgetType(props.getType())
                    .setWidgetUrl(props.getUrl()).setTestVariation(props.getVariation()).setPushCampaign(App.getInstance().getContentId()).build().sendViewDetail();

            final String action = App.getInstance().getString(R.string.action_widget_detail);
            final String label = String.format("%s | %s", props.getUrl(), props.getType());
            final String value = String.format("%s | %s", props.getIxName(), item.getUrl());
            AnalyticsTracker.getInstance().trackEvent(action, label, value, null);
        }
    }

    /**
     * Clears the request before showing the message, so a link that cannot be resolved is never
     * routed again. It hides the loading view that watch-page playback may have shown, and
     * attaches the snackbar to the activity's content root.
     */
    private void showMissingContent(MainActivity activity) {
        clearRequest();
        activity.getLoadingView().setVisibility(View.GONE);
        Snackbar.make(activity.findViewById(android.R.id.content), App.getInstance().getLocalizedResources().getString(R.string.errorMissingContent), Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Writes the token into the current session user and stores it, clears the profile, then
     * checks the account. Every outcome ends in restartToActivity with InitActivity, including
     * both getUser outcomes and a failed account call, so callers only start the login and never
     * wait for it.
     */
    void loginWithToken(final BaseActivity activity, final String token) {
        User user = SessionManager2.getInstance().getUser();
        user.setAccessToken(token);
        SessionManager2.getInstance().setUser(user);
        // the profile chosen before belongs to the account signed in before
        SessionManager2.getInstance().clearProfile();
        AgwApi.getAccountInfo(new BaseCallbackAgw<AccountInfo>() {
            @Override
            public void onSuccess(AccountInfo data) {
                // a guest's session holds only the token: the token's account goes into the session, so that Init
                // starts again signed in
                AgwApi.getUser(new BaseCallbackAgw<User>() {
                    @Override
                    public void onSuccess(User signedIn) {
                        App.getInstance().restartToActivity(activity, InitActivity.class);
                    }

                    @Override
                    public void onFailure(BaseResponseAgw error) {
                        App.getInstance().restartToActivity(activity, InitActivity.class);
                    }
                });
            }

            @Override
            public void onFailure(BaseResponseAgw error) {
                App.getInstance().restartToActivity(activity, InitActivity.class);
            }
        });
    }

    /*******************
     * Listeners
     *******************/
    private static void onOperatorLoginCancel(final View view) {

    }

    /**
     * Runs when Continue is tapped on the operator-login sheet. The token was captured when the
     * sheet was built, so it is the one from the link that showed the prompt. The view argument is
     * not used.
     */
    private void onOperatorLoginConfirm(final MainActivity activity, final String token, final View view) {
        loginWithToken(activity, token);
    }

}
