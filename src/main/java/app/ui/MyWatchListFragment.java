/*
 * Shows the user's favorites as a paged poster grid fetched through AgwApi.getFavorites, 30 items
 * per page. onResume and onHiddenChanged reload from page 1, replacing the adapter's items; the
 * scroll listener asks for the next page when the last item is fully visible and page is below
 * totalPages, appending to contents. contents is handed to the PosterAdapter in setupRecycler, and
 * loadingMore blocks further next-page requests until one succeeds. Long-press opens the adapter's
 * my-list menu, whose retry callback rebuilds the adapter and reloads the first page.
 */
package app.ui;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.AgwApi;
import app.core.ContentCache;
import app.ui.adapter.PosterAdapter;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.interfaces.FragmentNavigator;
import com.ixrerel.blu.android.retrofit.model.Content;
import com.ixrerel.blu.android.retrofit.model.Props;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.model.AgwContentResponse;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
import com.ixrerel.blu.android.utils.RetryPolicy;
import com.ixrerel.blu.android.views.DynamicSpacingRecyclerView;
import com.ixrerel.blu.android.views.LoadingView;
import com.ixrerel.blu.android.views.layoutmanagers.NoPredictiveAnimationsGridLayoutManager;

import java.util.ArrayList;

public class MyWatchListFragment extends BaseFragment {

    private LoadingView loadingView;
    private LinearLayout emptyView;
    private TextView emptyHeader;
    private DynamicSpacingRecyclerView recyclerView;

    private PosterAdapter adapter;
    private ArrayList<Content> contents;
    private FragmentNavigator navigator;
    /**
     * Set on the first successful first-page load and never cleared; onStop uses it.
     */
    private boolean dataLoaded;
    /**
     * One-based page of the latest request; totalPages comes from the last successful response.
     */
    private int page = 1;
    private int totalPages = 1;
    /**
     * True from the moment a next-page request is issued until a non-empty page arrives.
     */
    boolean loadingMore = false;

    public static MyWatchListFragment newInstance() {
        return new MyWatchListFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        navigator = (FragmentNavigator) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_watch_list, container, false);

        loadingView = view.findViewById(R.id.loading_view);
        emptyView = view.findViewById(R.id.ll_my_list_empty_view);
        emptyHeader = view.findViewById(R.id.tv_my_list_empty_header);
        // Adds underline to the existing paint flags of the empty-state link.
        emptyHeader.setPaintFlags(emptyHeader.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        recyclerView = view.findViewById(R.id.rv_my_list);
        recyclerView.setLayoutManager(new NoPredictiveAnimationsGridLayoutManager(getHostActivity(), RetryPolicy.maxRetries));
        recyclerView.contentGridItemDecorationEnable();

        setupRecycler();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Fires when the last item is fully visible; with 30 items loaded that is position
                // 29. Example: page 1 of 3 becomes page 2 and one request is sent.
                if (!loadingMore && layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == contents.size() - 1) {

                    if (page < totalPages) {
                        page++;
                        loadNextPage();
                        loadingMore = true;
                    }
                }
            }
        });

        emptyHeader.setOnClickListener(this::openHome);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarting at page 1 makes a return to the screen replace the list rather than append to
        // it.
        page = 1;
        loadFirstPage();
    }

    private void loadFirstPage() {
        loadingView.setVisibility(View.VISIBLE);
        AgwApi.getFavorites(page, 30, new BaseCallbackAgw<AgwContentResponse>() {
            @Override
            public void onSuccess(AgwContentResponse response) {
                dataLoaded = true;
                loadingView.setVisibility(View.GONE);
                // Missing or empty content shows the empty view; totalPages and loadingMore keep
                // their previous values.
                if (response != null && response.getContents() != null && !response.getContents().isEmpty()) {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    ArrayList<Content> items = response.getContents();
                    // Clears before adding so a reload replaces the earlier pages.
                    adapter.getContents().clear();
                    adapter.getContents().addAll(items);
                    adapter.notifyDataSetChanged();
                    totalPages = response.getTotalPage();
                    loadingMore = false;
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(BaseResponseAgw failure) {
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    private void loadNextPage() {
        AgwApi.getFavorites(page, 30, new BaseCallbackAgw<AgwContentResponse>() {
            @Override
            public void onSuccess(AgwContentResponse response) {
                // An empty next page changes nothing, including loadingMore.
                if (response != null && response.getContents() != null && !response.getContents().isEmpty()) {
                    ArrayList<Content> items = response.getContents();
                    contents.addAll(items);
                    adapter.notifyDataSetChanged();
                    totalPages = response.getTotalPage();
                    loadingMore = false;
                }
            }

            @Override
            public void onFailure(BaseResponseAgw failure) {
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    private void setupRecycler() {
        // Shows loading and hides the empty view until a first-page result arrives.
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        // Drops cached view holders before a new adapter is attached.
        recyclerView.getRecycledViewPool().clear();

        contents = new ArrayList<>();
        adapter = new PosterAdapter(getHostActivity(), contents, null);
        adapter.setViewType(1);
        adapter.setClickListener(this::openContent);
        adapter.setLongClickListener(this::showItemMenu);
        recyclerView.setAdapter(adapter);
    }

    private void showItemMenu(int position) {
        // Hands the item view, list, position and loading view to the adapter's menu, with onRetry
        // as its callback.
        adapter.showMyListMenu(getHostActivity(),
                recyclerView.findViewHolderForAdapterPosition(position).itemView,
                adapter.getContents(),
                position,
                loadingView,
                this::onRetry);
    }

    /**
     * Resets the grid to an empty list with the loading view shown, then loads the first page again
     * (after the last item is removed this shows the empty state).
     */
    private void onRetry(View view) {
        setupRecycler();
        page = 1;
        loadFirstPage();
    }

    private void openHome(View view) {
        if (navigator != null) {
            navigator.navigateTo(FragmentNavigator.PageRoute.HomePage);
        }
    }

    private void openContent(int position) {

        // Fixed watch-list analytics strings passed to contentLauncher along with the clicked
        // item.
        Props props = new Props();
        props.setUrl(App.getInstance().getString(R.string.widgetAnalysisUrlWatchList));
        props.setIxName(App.getInstance().getString(R.string.widgetAnalysisIxNameWatchList));
        props.setTitle(App.getInstance().getString(R.string.widgetAnalysisWidgetTitleWatchList));
        props.setType(App.getInstance().getString(R.string.widgetAnalysisTypeWatchList));
        props.setSource(App.getInstance().getString(R.string.widgetAnalysisSubTypeDynamic));
        props.setVariation(App.getInstance().getString(R.string.widgetAnalysisVariationControl));
        adapter.getContents().get(position).contentLauncher(getHostActivity(), false, false, false, loadingView, null, props);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so openHome does nothing after detach.
        navigator = null;
    }

    @Override
    public void onStop() {
        super.onStop();
        // ContentCache is marked only after at least one successful first-page load.
        if (dataLoaded) {
            ContentCache.getInstance().markDetailsRequested();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Showing again after hide reuses onResume's reload from page 1.
            onResume();
        }
    }

    @Override
    protected String getScreenName() {
        return "";
    }
}
