/*
 * Shows search results that are passed in through fragment arguments. newInstance packs the
 * results, the query and the props into a Bundle, and onCreate unpacks them into fields.
 * onCreateView then lays the list out as a two-column grid on tablets or a vertical list on
 * phones. Tapping a result records the query against that content and launches it, and any touch
 * on the list hides the keyboard.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.model.Content;
import com.ixrerel.blu.android.retrofit.model.Props;
import com.ixrerel.blu.android.views.DynamicSpacingRecyclerView;
import com.ixrerel.blu.android.views.layoutmanagers.NoPredictiveAnimationsGridLayoutManager;
import com.ixrerel.blu.android.views.layoutmanagers.NoPredictiveAnimationsLinearLayoutManager;

import app.api.AgwApi;

import java.util.ArrayList;

import app.ui.adapter.ContentMenuAdapter;
import app.ui.adapter.SearchResultAdapter;

public class SearchResultsFragment extends BaseFragment {
    private ArrayList<Content> results;
    private String query;
    private Props props;
    private DynamicSpacingRecyclerView resultsView;

    @Override
    protected String getScreenName() {
        return "";
    }

    /**
     * The position indexes the same results list that the adapter was given, so the adapter and
     * this list must stay the same size and order.
     */
    private void onResultClicked(int position) {
        Content resultItem = results.get(position);
        AgwApi.setSearchQuery(resultItem.getId(), resultItem.getTitle(), query);
        resultItem.contentLauncher(getHostActivity(), false, false, false, null, null, props);
    }

    /**
     * Returns false so that the touch is not consumed and scrolling and item clicks still work
     * after the keyboard is hidden.
     */
    private static boolean onResultsTouched(View view, View v, MotionEvent event) {
        App.getInstance().hideKeyboard(view);
        return false;
    }

    /**
     * Stores the inputs in a Bundle rather than in fields, so they are restored along with the
     * fragment's arguments when the fragment is recreated.
     */
    public static SearchResultsFragment newInstance(ArrayList<Content> data, String searchedQuery, Props searchProps) {
        SearchResultsFragment fragment = new SearchResultsFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("search_data", data);
        args.putString("searched_query", searchedQuery);
        args.putParcelable("search_props", searchProps);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments all three fields stay null, and the adapter is then built with a null
        // results list.
        if (getArguments() != null) {
            results = getArguments().getParcelableArrayList("search_data");
            query = getArguments().getString("searched_query");
            props = getArguments().getParcelable("search_props");
        }
    }

    /**
     * The lint warning is suppressed because the touch listener never calls performClick on the
     * list.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_list, container, false);
        resultsView = view.findViewById(R.id.rv_search_result);
        ContentMenuAdapter adapter = new SearchResultAdapter(getHostActivity(), results);
        adapter.setClickListener(this::onResultClicked);

        if (App.getInstance().isTablet()) {
            resultsView.setLayoutManager(new NoPredictiveAnimationsGridLayoutManager(getHostActivity(), 2));
            resultsView.contentGridItemDecorationEnable();
        } else {
            resultsView.setLayoutManager(new NoPredictiveAnimationsLinearLayoutManager(getHostActivity(),
                    RecyclerView.VERTICAL, false));
            resultsView.contentItemDecorationEnable();
        }

        // The lambda uses the inflated root view, not the touched RecyclerView, as the view passed
        // to hideKeyboard.
        resultsView.setOnTouchListener((v, event) -> onResultsTouched(view, v, event));
        resultsView.setAdapter(adapter);
        return view;
    }
}
