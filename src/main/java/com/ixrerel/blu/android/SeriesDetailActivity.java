/*
 * The loaded data lives in package-visible fields (series, seasonMap, episode, episodes), and the
 * callback classes are given this activity so they can fill them. The calls must follow the load
 * order. loadContent clears episode and partsShown. loadWatchHistory builds the parts once per
 * load and needs series, seasonMap and episode to be set already. setupListeners makes the screen
 * usable and hides the loading view. prepareEpisode then copies history progress onto whichever
 * episode is about to play.
 */
package com.ixrerel.blu.android;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.callback.BaseCallback;
import com.ixrerel.blu.android.retrofit.model.Content;
import com.ixrerel.blu.android.retrofit.model.Props;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
import com.ixrerel.blu.android.views.LoadingView;

import java.util.ArrayList;
import java.util.TreeMap;

import app.api.AgwApi;
import app.base.BaseActivity;
import app.core.ContentCache;
import app.playback.PlaybackLauncher;
import app.ui.AuthFlow;
import app.ui.SeasonsFragment;
import app.ui.SimilarContentFragment;
import app.ui.TrailersFragment;
import lorravia.userhistory.model.delivery.UserHistory;
import managers.SessionManager2;

/**
 * Detail screen of a series, opened with the series id in EXTRA_ID (and optional "props"). It
 * loads the series (SeriesContentCallback builds the season map and picks the first episode),
 * then the profile's watch history of the series (WatchHistoryCallback picks the episode to
 * continue and labels the watch-now button). It hosts the seasons/episodes, trailers and similar
 * parts and the cast list; episodes are played through PlaybackLauncher.
 */
public class SeriesDetailActivity extends BaseActivity {

    public static final String EXTRA_ID = "id";

    SeriesDetailActivity activity;
    /**
     * The loaded series; it is null until the detail call returns, which is why the sign-in
     * listener, onRestart and getScreenName check it.
     */
    Content series;
    /**
     * The episode the watch-now button plays; loadContent clears it, and showSeries needs it to
     * pick the selected season.
     */
    Content episode;
    /**
     * The profile's watch-history items of this series.
     */
    ArrayList<Content> episodes = new ArrayList<>();
    /**
     * Episodes keyed by season number; because it is a TreeMap, values() returns the seasons in
     * ascending number order.
     */
    TreeMap<Integer, ArrayList<Content>> seasonMap;
    /**
     * The seasons in ascending number order, rebuilt from seasonMap in showSeries and handed to
     * SeasonsFragment.
     */
    ArrayList<ArrayList<Content>> seasonLists = new ArrayList<>();
    RecyclerView seasonRecycler;
    TextView watchNowButton;
    View watchNowProgress;
    LoadingView loadingView;
    TextView addListButton;
    /**
     * Set in showSeries from ContentCache; it chooses the add/remove label and which favorite
     * callback toggleFavorite uses.
     */
    boolean isFavorite;

    /**
     * Optional extra, passed on to playback and to the seasons part; it may be null.
     */
    private Props props;
    /**
     * True once showSeries has run for the current load; loadContent clears it so a reload builds
     * the parts again, while history refreshes keep them.
     */
    private boolean partsShown;
    /**
     * One listener serves every sign-in this screen starts (favorites, playback, seasons); a
     * cancelled sign-in leaves the screen unchanged.
     */
    private final AuthFlow.ResultListener authListener = new AuthFlow.ResultListener() {
        @Override
        public void onCompleted(AuthFlow.LoginMode loginMode) {
            // Signed in now: the history and list state belong to the new profile.
            if (series != null) loadContent(series.getId());
        }

        @Override
        public void onCancelled(AuthFlow.LoginMode loginMode) {
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_content_detail);
        watchNowButton = findViewById(R.id.bt_content_detail_watch_now);
        watchNowProgress = findViewById(R.id.v_content_detail_watch_now_progress);
        loadingView = findViewById(R.id.lv_content_detail_loading);
        addListButton = findViewById(R.id.bt_content_detail_add_list);
        props = getIntent().getParcelableExtra(Content.EXTRA_PROPS);

        String id = getIntent().getStringExtra(EXTRA_ID);
        // Without an id there is nothing to load, so the screen closes, and the return keeps
        // loadContent from running on a finishing activity.
        if (id == null) {
            finish();
            return;
        }
        loadContent(id);
    }

    /**
     * Back from playback: the progress and the episode to continue are read again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Skipped when the screen was left before the first load finished, since showSeries and
        // the history request need series and episode.
        if (series != null && episode != null) {
            loadWatchHistory(false);
        }
    }

    void loadContent(String contentId) {
        // The loading view stays visible until setupListeners or hideProgress hides it.
        loadingView.setVisibility(View.VISIBLE);
        // A reload, for example after sign-in, starts clean: the parts are built again and the
        // episode is picked again from the new data.
        partsShown = false;
        episode = null;
        // The gateway result is handed on to the older BaseCallback type; failures are converted
        // by toBaseResponse first.
        BaseCallback<Content> callback = new SeriesContentCallback(this, contentId);
        AgwApi.getContentDetail(contentId, new BaseCallbackAgw<Content>() {
            @Override
            public void onSuccess(Content content) {
                callback.onSuccess(content);
            }

            @Override
            public void onFailure(BaseResponseAgw error) {
                callback.onFailure(toBaseResponse(error));
            }
        });
    }

    /**
     * Shows the series, then asks for the watch history of the series. Without a signed-in
     * profile there is no history, and the first episode is offered.
     */
    void loadWatchHistory(boolean autoPlay) {
        // The parts are built once per load; refreshes from onRestart only read the history again.
        if (!partsShown) {
            showSeries();
            partsShown = true;
        }
        WatchHistoryCallback callback = new WatchHistoryCallback(this, autoPlay);
        // A user that is not OK, or one with no profile, takes the callback's no-history path at
        // once, and no request is sent.
        if (!SessionManager2.getInstance().getUser().isOK() || SessionManager2.getInstance().getProfile() == null) {
            callback.onError(null);
            return;
        }
        // The history is requested by user id and profile id, with the series id as the parent id.
        UserHistory.getUserHistoryByParentId(SessionManager2.getInstance().getUser().getUserID(),
                SessionManager2.getInstance().getProfile().getId(), series.getId(), callback);
    }

    /**
     * Called once the watch-now button is labelled: the screen becomes usable.
     */
    void setupListeners() {
        // Listeners are attached only here, so taps made before the history arrives do nothing.
        watchNowButton.setOnClickListener(v -> playEpisode());
        addListButton.setOnClickListener(v -> toggleFavorite());
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Returns 0 until the container has been laid out.
     */
    int getProgressMaxWidth() {
        return findViewById(R.id.rl_content_detail_watch_now).getWidth();
    }

    /**
     * The watch-history item of this episode id, or null.
     */
    public Content findHistoryEpisode(String episodeId) {
        // A linear search in which the first item with an equal id wins; a null list or id gives
        // null.
        if (episodes == null || episodeId == null) return null;
        for (Content history : episodes) {
            if (episodeId.equals(history.getId())) {
                return history;
            }
        }
        return null;
    }

    /**
     * Makes this episode the current one and carries its watched time over from the history, so
     * that playback continues where it stopped.
     */
    public void prepareEpisode(Content content) {
        episode = content;
        Content history = findHistoryEpisode(content.getId());
        if (history != null) {
            // Only the time and duration are copied; the episode object itself is kept, so its
            // other fields still come from the series data.
            content.setCurrentTime(history.getCurrentTime());
            content.setDuration(history.getDuration());
        }
        // The episode's season becomes the App's content list; with no season map, or no matching
        // season, that list is left as it was.
        ArrayList<Content> season = seasonMap != null ? seasonMap.get(content.getSeasonNumber()) : null;
        if (season != null) {
            App.getInstance().setContents(season);
        }
    }

    /**
     * As prepareEpisode, and stores the series poster, which the downloads list shows offline.
     */
    public void prepareEpisodeWithPoster(Content content) {
        prepareEpisode(content);
        // Skipped when there is no series or no poster; the bitmap is delivered to
        // PosterImageTarget, which holds this activity.
        if (series != null && series.getPosterImage() != null) {
            Glide.with(this)
                    .asBitmap()
                    .load(imageUrl(series.getPosterImage()))
                    .into(new PosterImageTarget(this));
        }
    }

    private void playEpisode() {
        // No episode has been picked yet, so the tap does nothing.
        if (episode == null) return;
        // Prepared again so that the latest history time, possibly refreshed in onRestart, is used
        // as the start position.
        prepareEpisode(episode);
        PlaybackLauncher.create(this, episode, null, false, episode.getCurrentTime(), loadingView,
                watchNowButton, props, authListener).play();
    }

    private void toggleFavorite() {
        // When not signed in, the sign-in flow is shown instead, and a completed sign-in reloads
        // the screen through authListener.
        if (!SessionManager2.getInstance().getUser().isOK()) {
            AuthFlow.newInstance().setListener(authListener).showSafely(getSupportFragmentManager());
            return;
        }
        // The callback is chosen from the state before the request, so the result is handled as a
        // removal whenever the series was a favorite.
        final BaseCallback<BaseResponse> callback = isFavorite ? new FavoriteRemoveCallback(this) : new FavoriteAddCallback(this);
        BaseCallbackAgw<Void> forward = new BaseCallbackAgw<Void>() {
            @Override
            public void onSuccess(Void result) {
                // A Void success carries no body, so an empty BaseResponse is passed on.
                callback.onSuccess(new BaseResponse());
            }

            @Override
            public void onFailure(BaseResponseAgw error) {
                callback.onFailure(toBaseResponse(error));
            }
        };
        if (isFavorite) {
            AgwApi.updateItem(series.getId(), forward);
        } else {
            AgwApi.deleteItem(series.getId(), forward);
        }
    }

    /**
     * Needs series, seasonMap and episode to be set; each commitNow makes its fragment's views
     * exist at once.
     */
    private void showSeries() {
        ((TextView) findViewById(R.id.tv_content_detail_title)).setText(series.getTitle());
        ((TextView) findViewById(R.id.tv_content_detail_info)).setText(series.getGenres());
        ((TextView) findViewById(R.id.tv_content_detail_description)).setText(series.getDescription());
        String image = series.getImageLandscape() != null ? series.getImageLandscape() : series.getPosterImage();
        if (image != null) {
            Glide.with(this).load(imageUrl(image)).into((ImageView) findViewById(R.id.iv_content_detail_poster));
        }

        // The favorite state comes from the local ContentCache, not from a request.
        isFavorite = ContentCache.getInstance().getContentById().containsKey(series.getId());
        addListButton.setText(App.getInstance().getLocalizedResources().getString(
                isFavorite ? R.string.content_detail_remove_fav : R.string.content_detail_add_fav));

        MovieDetailActivity.showCast(this, series);

        seasonLists = new ArrayList<>(seasonMap.values());
        // An episode whose season is missing gives indexOf -1, which becomes 0, the first season;
        // with seasons 1, 2 and 3 and an episode of season 2, the index is 1.
        int selectedSeason = Math.max(0, seasonLists.indexOf(seasonMap.get(episode.getSeasonNumber())));
        // Downloads are offered only to signed-in users.
        boolean downloadEnabled = SessionManager2.getInstance().getUser().isOK();
        // commitNow is used so the seasons fragment's recycler exists when it is looked up on the
        // next line.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_content_detail_seasons, SeasonsFragment.newInstance(seasonLists, selectedSeason,
                        loadingView, props, downloadEnabled, authListener, series.getPromotions()))
                .commitNow();
        seasonRecycler = findViewById(R.id.rv_series_detail_season);

        // The trailers and similar parts are added only when their lists are non-empty; otherwise
        // their containers are left untouched.
        if (series.getTrailers() != null && !series.getTrailers().isEmpty()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_content_detail_trailers, TrailersFragment.newInstance(series.getTrailers()))
                    .commitNow();
        }
        if (series.getSimilars() != null && !series.getSimilars().isEmpty()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_content_detail_similar, SimilarContentFragment.newInstance(series.getSimilars(), series.getUrl()))
                    .commitNow();
        }
    }

    /**
     * Builds a 16:9 size at the screen width; a 1080-pixel-wide screen gives /100/1080x607/image,
     * since 1080*9/16 = 607 with integer division.
     */
    private String imageUrl(String image) {
        return SessionManager2.getInstance().getConfig().getServiceImageUrl()
                + String.format("/100/%sx%s/%s", getScreenWidth(), getScreenWidth() * 9 / 16, image);
    }

    static BaseResponse toBaseResponse(BaseResponseAgw error) {
        // A null error maps to an empty BaseResponse.
        if (error == null) return new BaseResponse();
        // The gateway reports a missing connection by code; the older callbacks expect 669.
        if (BaseResponseAgw.ERROR_NO_CONNECTION.equals(error.getCode())) {
            return new BaseResponse(BaseResponse.USER_WITHOUT_NETWORK, error.getMessage());
        }
        // Any other error keeps only its message.
        return new BaseResponse(error.getMessage());
    }

    @Override
    protected String getScreenName() {
        // The name is empty before the series has loaded.
        return series != null ? series.getTitle() : "";
    }

    @Override
    protected void hideProgress() {
        loadingView.setVisibility(View.GONE);
    }
}
