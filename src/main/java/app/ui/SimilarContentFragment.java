/*
 * Shows a grid of content posters, opens the tapped one, and shows a favourites menu for a
 * long-pressed one. newInstance stores the content list and a URL. onCreateView builds the grid
 * and hands the list to a PosterAdapter. The adapter's click and long-click callbacks return a
 * position, and both handlers resolve it through adapter.getContents(). The URL is only used to
 * tag the launch with analytics props.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.model.Content;
import com.ixrerel.blu.android.retrofit.model.Props;
import com.ixrerel.blu.android.utils.RetryPolicy;
import com.ixrerel.blu.android.views.DynamicSpacingRecyclerView;
import com.ixrerel.blu.android.views.layoutmanagers.NoPredictiveAnimationsGridLayoutManager;

import java.util.ArrayList;

import app.ui.adapter.PosterAdapter;

public class SimilarContentFragment extends BaseFragment {
    private DynamicSpacingRecyclerView recyclerView;
    private ArrayList<Content> contents;
    private PosterAdapter adapter;
    private String url;

    /**
     * Only newInstance uses this constructor; the public no-argument one leaves contents and url
     * null.
     */
    private SimilarContentFragment(ArrayList<Content> contents, String url) {
        this.contents = contents;
        this.url = url;
    }

    public SimilarContentFragment() {
    }

    public static SimilarContentFragment newInstance(ArrayList<Content> contents, String url) {
        return new SimilarContentFragment(contents, url);
    }

    @Override
    protected String getScreenName() {
        return "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_similar, container, false);

        recyclerView = rootView.findViewById(R.id.rv_series_detail_suggestion);
        recyclerView.setNestedScrollingEnabled(false);
        // Nested scrolling is turned off, so the grid moves with its scrolling parent instead of
        // scrolling on its own. The grid's span count is taken from RetryPolicy.maxRetries.
        recyclerView.setLayoutManager(new NoPredictiveAnimationsGridLayoutManager(getHostActivity() , RetryPolicy.maxRetries));
        recyclerView.contentGridItemDecorationEnable();

        // setupAdapter reads recyclerView, so it must run after the lookup and layout manager
        // setup above.
        setupAdapter();

        return rootView;
    }
    private void openContentDetail(int position) {
        // The Props object carries the stored URL and the detail-similar analytics strings. The
        // launched content receives it as the last argument of contentLauncher.
        Props props = new Props();
        props.setUrl(url);
        props.setIxName(App.getInstance().getString(R.string.widgetAnalysisIxNameDetailSimilar));
        props.setTitle(App.getInstance().getString(R.string.widgetAnalysisWidgetTitleDetailSimilar));
        props.setType(App.getInstance().getString(R.string.widgetAnalysisTypeDetailSimilar));
        props.setSource(App.getInstance().getString(R.string.widgetAnalysisSubTypeRecommendation));
        adapter.getContents().get(position).contentLauncher(getHostActivity(),
                false,
                false,
                false,
                null,
                null,
                props);
     }

    private void setupAdapter() {
        adapter = new PosterAdapter(getHostActivity(), contents, App.getInstance().getString(R.string.widgetAnalysisIxNameDetailSimilar));
        // The adapter is set to view type 1 and tagged with the detail-similar analytics name.
        adapter.setViewType(1);
        adapter.setClickListener(this::openContentDetail);
        adapter.setLongClickListener(this::onItemSelected);

        recyclerView.setAdapter(adapter);
    }

    private void onItemSelected(int position) {
        Content content = adapter.getContents().get(position);
        int index = position;
        // The view holder at that adapter position supplies the item view that anchors the
        // favourites menu.
        View view = recyclerView.findViewHolderForAdapterPosition(index).itemView;
        adapter.showFavoriteMenu(getHostActivity(), view, content);
    }
}
