/*
 * Shows a series as a horizontal strip of seasons above a vertical list of the chosen season's
 * episodes. newInstance passes all state to a private constructor, which stores it in fields
 * rather than in fragment arguments. onCreateView sets up both lists, may attach a promotion to
 * every episode, and then calls setupSeasons to build the season adapter and select the starting
 * season. Choosing another season reuses the one episode adapter by swapping its contents instead
 * of building a new one.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.model.Content;
import com.ixrerel.blu.android.retrofit.model.Promotion;
import com.ixrerel.blu.android.retrofit.model.Props;
import com.ixrerel.blu.android.views.DynamicSpacingRecyclerView;
import com.ixrerel.blu.android.views.LoadingView;
import com.ixrerel.blu.android.views.layoutmanagers.NoPredictiveAnimationsLinearLayoutManager;

import java.util.ArrayList;

import app.ui.adapter.EpisodeListAdapter;
import app.ui.adapter.SeasonAdapter;

public class SeasonsFragment extends BaseFragment {
    /**
     * Index of the season shown first; it is also passed to SeasonAdapter, and onSeasonSelected
     * never updates it.
     */
    private int selectedSeason;
    /**
     * One inner list of episodes for each season, indexed by the same positions as the season
     * strip.
     */
    private ArrayList<ArrayList<Content>> seasons;
    private DynamicSpacingRecyclerView seasonsView;
    private SeasonAdapter seasonsAdapter;
    private DynamicSpacingRecyclerView episodesView;
    private EpisodeListAdapter episodesAdapter;
    private LoadingView loadingView;
    private AuthFlow.ResultListener listener;
    private Props props;
    private Promotion promotion;
    private boolean autoSelect;

    public SeasonsFragment() {
    }

    /**
     * Needs both RecyclerViews already found, so it is only called at the end of onCreateView.
     */
    private void setupSeasons() {
        seasonsAdapter = new SeasonAdapter(getHostActivity(), seasons, selectedSeason);
        seasonsAdapter.setClickListener(this::onSeasonSelected);
        seasonsView.setAdapter(seasonsAdapter);
        selectSeason(selectedSeason);
    }

    /**
     * The first call creates and attaches the episode adapter. Later calls unregister the platform
     * callbacks of the old episodes, swap in the new list, set the expanded position to -3 and
     * refresh everything. notifyItemChanged comes before the null check, so seasonsAdapter must
     * already exist.
     */
    private void selectSeason(int position) {
        seasonsAdapter.notifyItemChanged(position);
        if (seasons != null) {
            // Show the episodes of the selected season
            ArrayList<Content> episodes = seasons.get(position);
            if (episodesAdapter == null) {
                episodesAdapter = new EpisodeListAdapter(getHostActivity(), episodes, loadingView, props,
                        autoSelect, listener);
                episodesView.setAdapter(episodesAdapter);
            } else {
                // Reattaches the adapter when the list holds a different one, for example after a
                // new view was created in onCreateView.
                if (episodesView.getAdapter() != episodesAdapter) {
                    episodesView.setAdapter(episodesAdapter);
                }
                App.getInstance().getPlatformConfig().unregisterCallbacks(episodesAdapter.getContents());
                episodesAdapter.setContents(episodes);
                episodesAdapter.setExpandedPosition(-3);
                episodesAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_seasons, container, false);
        seasonsView = view.findViewById(R.id.rv_series_detail_season);
        seasonsView.setNestedScrollingEnabled(false);
        seasonsView.setLayoutManager(new NoPredictiveAnimationsLinearLayoutManager(getContext(),
                RecyclerView.HORIZONTAL, false));
        seasonsView.seasonItemDecorationEnable();

        episodesView = view.findViewById(R.id.rv_series_detail_episode);
        episodesView.setNestedScrollingEnabled(false);
        episodesView.setLayoutManager(new NoPredictiveAnimationsLinearLayoutManager(getContext(),
                RecyclerView.VERTICAL, false));
        int margin = App.getInstance().dpToPx(App.getInstance().pxToDp(R.dimen.margin8));
        episodesView.setCustomItemDecoration(margin);

        // The promotion check does not depend on the episode, so either every episode in every
        // season gets the promotion or none does; a promotion that has a Kyb or watchlist flag is
        // never attached.
        if (promotion != null && seasons != null) {
            for (ArrayList<Content> season : seasons) {
                for (Content episode : season) {
                    if (!promotion.isHasKyb() && !promotion.isHasWatchlist()) {
                        episode.setPromotions(promotion);
                    }
                }
            }
        }

        // Without seasons no adapters are built and both lists stay empty.
        if (seasons != null) {
            setupSeasons();
        }
        return view;
    }

    /**
     * Private, so instances come only from newInstance, which keeps every argument in a field.
     */
    private SeasonsFragment(ArrayList<ArrayList<Content>> seasons, int selectedSeason, LoadingView loadingView, Props props,
                            boolean autoSelect, AuthFlow.ResultListener listener, Promotion promotion) {
        this.seasons = seasons;
        this.selectedSeason = selectedSeason;
        this.loadingView = loadingView;
        this.props = props;
        this.autoSelect = autoSelect;
        this.listener = listener;
        this.promotion = promotion;
    }

    private void onSeasonSelected(int position) {
        selectSeason(position);
    }

    public static SeasonsFragment newInstance(ArrayList<ArrayList<Content>> seasons, int selectedSeason, LoadingView loadingView, Props props,
                                              boolean autoSelect, AuthFlow.ResultListener listener, Promotion promotion) {
        return new SeasonsFragment(seasons, selectedSeason, loadingView, props, autoSelect, listener, promotion);
    }

    @Override
    protected String getScreenName() {
        return "";
    }
}
