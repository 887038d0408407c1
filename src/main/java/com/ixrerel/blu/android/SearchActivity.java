/*
 * Drives a search screen whose toolbar search field, suggestion strip, result list, tip area,
 * no-result area and recommendations row are shown one state at a time by the show* methods, each
 * of which sets every area's visibility in one pass. Creating the screen binds the views, hooks
 * keyboard resizing, requests the search config when the session user passes isOK(), and, when the
 * config enables it, loads the most-searched row with an empty-query search. Typed text reaches
 * the server through SearchHandler: a message with what == 0 runs a search with the handler's
 * pending query.
 */
package com.ixrerel.blu.android;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.callback.BaseCallback;
import com.ixrerel.blu.android.retrofit.model.Content;
import com.ixrerel.blu.android.retrofit.model.Props;
import com.ixrerel.blu.android.retrofit.model.Search;
import com.ixrerel.blu.android.views.DynamicSpacingRecyclerView;
import com.ixrerel.blu.android.views.LoadingView;

import java.util.ArrayList;
import java.util.Arrays;

import managers.AnalyticsTracker;
import unnamed.ContentAdapter;
import unnamed.ResultsAdapter;
import app.core.RequestHelper;
import managers.SessionManager2;
import unnamed.MyListManager;
import unnamed.SuggestionAdapter;

public class SearchActivity extends BaseActivity {

    /**
     * Set to this in onCreate and passed as the context to adapters, layout managers and content
     * launches, including from lambdas.
     */
    SearchActivity activity;
    private ViewGroup rootView;
    private Toolbar toolbar;
    LoadingView loadingView;
    private RelativeLayout mostSearchedArea;
    private DynamicSpacingRecyclerView mostSearchedList;
    private RecyclerView searchResultList;
    LinearLayout recommendationsArea;
    private DynamicSpacingRecyclerView recommendationsList;
    private LinearLayout noResultArea;
    private LinearLayout tipArea;
    /**
     * Constructed during field initialization, so it is bound to the looper of the thread that
     * creates the activity.
     */
    SearchHandler mHandler = new SearchHandler();
    SearchView searchView;
    private final int searchMode = 0;
    private final int debounceMillis = 800;
    String query;

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // searchView stays null until onCreateOptionsMenu runs, so touches that arrive before the
        // menu exists skip this check.
        if (searchView != null) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

                if (searchView.hasFocus()) {
                    Rect outRect = new Rect();
                    searchView.getGlobalVisibleRect(outRect);
                    // A press outside the field's on-screen bounds drops focus and the keyboard;
                    // the event still goes to super, so the tapped view also receives it.
                    if (!outRect.contains((int) motionEvent.getRawX(), (int) motionEvent.getRawY())) {
                        searchView.clearFocus();
                        App.getInstance().hideKeyboard(searchView);
                    }
                }
            }
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        activity = this;
        bindViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(App.getInstance().getLocalizedContext().getString(R.string.search_hint));
        // Passing false expands the field at once, and the unlimited max width lets it fill the
        // toolbar.
        searchView.setIconified(false);
        searchView.setMaxWidth(Integer.MAX_VALUE);

        searchView.setOnQueryTextListener(new SearchQueryListener(this));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if (id == R.id.action_search) {
            return true;
        }
        // Home finishes the activity but does not return, so super still receives the item.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Despite its name, this hides the loading view and shows the no-result area.
     */
    final void showLoadingState() {
        loadingView.setVisibility(View.GONE);
        noResultArea.setVisibility(View.VISIBLE);
        mostSearchedArea.setVisibility(View.GONE);
        searchResultList.setVisibility(View.GONE);
        tipArea.setVisibility(View.GONE);

        // Recommendations are only ever turned on here; with an empty list the area keeps whatever
        // visibility it already had.
        if (!MyListManager.getInstance().getContents().isEmpty()) {
            recommendationsArea.setVisibility(View.VISIBLE);
        }
    }

    private void showResultsArea() {
        loadingView.setVisibility(View.GONE);
        noResultArea.setVisibility(View.GONE);
        mostSearchedArea.setVisibility(View.GONE);
        searchResultList.setVisibility(View.VISIBLE);
        tipArea.setVisibility(View.GONE);
        recommendationsArea.setVisibility(View.GONE);
    }

    final void showTipArea() {
        loadingView.setVisibility(View.GONE);
        noResultArea.setVisibility(View.GONE);
        mostSearchedArea.setVisibility(View.GONE);
        searchResultList.setVisibility(View.GONE);
        tipArea.setVisibility(View.VISIBLE);

        if (!MyListManager.getInstance().getContents().isEmpty()) {
            recommendationsArea.setVisibility(View.VISIBLE);
        }
    }

    final void setupRecommendations() {

        // An empty list hides the area and sets no adapter, so the show methods never reveal an
        // empty row.
        if (!MyListManager.getInstance().getContents().isEmpty()) {
            ContentAdapter contentAdapter = new ContentAdapter(activity, MyListManager.getInstance().getContents());
            contentAdapter.setItemType(0);
            contentAdapter.setOnItemClickListener(position -> {
                Props propsSearchRecommendation = null;
                // With no current Props the launch gets null; otherwise it copies the current
                // name, title, type and source under the search-recommendation URL.
                if (App.getInstance().getCurrentProps() != null) {
                    Props props = App.getInstance().getCurrentProps();
                    propsSearchRecommendation = new Props(App.getInstance().getString(R.string.widgetAnalysisUrlSearchRecommendation), props.getIxName(), props.getTitle(), props.getType(), props.getSource());
                }
                Content content = (Content) contentAdapter.getItems().get(position);
                content.contentLauncher(activity,  false, false, false, null, null, propsSearchRecommendation);
            });
            // The view holder is looked up at long-press time to anchor the content menu on the
            // pressed item's view.
            contentAdapter.setOnItemLongClickListener(position -> contentAdapter.showContentMenu(activity, recommendationsList.findViewHolderForAdapterPosition(position).itemView, (Content) contentAdapter.getItems().get(position)));
            recommendationsList.setAdapter(contentAdapter);
        } else {
            recommendationsArea.setVisibility(View.GONE);
        }
    }

    /**
     * The order matters: views must be found before the keyboard listener and the loaders use
     * them, and setSupportActionBar must precede getSupportActionBar or the latter returns null.
     */
    private void bindViews() {
        rootView = findViewById(android.R.id.content);
        toolbar = findViewById(R.id.toolbar);
        loadingView = findViewById(R.id.loading_view);
        mostSearchedArea = findViewById(R.id.rl_search_most_searched_area);
        mostSearchedList = findViewById(R.id.rv_search_most_searched);
        searchResultList = findViewById(R.id.rv_search_result);
        recommendationsArea = findViewById(R.id.ll_search_recommendations_area);
        recommendationsList = findViewById(R.id.rv_search_recommendations);
        noResultArea = findViewById(R.id.ll_search_no_result_area);
        tipArea = findViewById(R.id.ll_search_tip_area);
        mostSearchedList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        mostSearchedList.setCustomItemDecoration(App.getInstance().createItemDecoration(App.getInstance().getDimensionPixelSize(R.dimen.margin8)));
        recommendationsList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recommendationsList.setDefaultItemDecoration();
        setupKeyboardListener();
        loadSearchConfig();
        loadMostSearched();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        AnalyticsTracker.getInstance().sendScreenView(App.getInstance().getString(R.string.ga_screen_name_search));
    }

    final void loadMostSearched() {
        if (SessionManager2.getInstance().getConfig().isMostSearchedVisible()) {
            // The most-searched request shares the search endpoint, sending an empty query.
            showLoadingView();
            searchRemote("", new SearchDataCallback(this));
        }
    }

    private void loadSearchConfig() {
        if (SessionManager2.getInstance().getUser().isOK()) {
            RequestHelper.fetchSearchConfig(new ConfigLoadCallback(this));
        }
    }

    // Resizes the loading view whenever the visible window frame (e.g. the soft keyboard) changes
    private void setupKeyboardListener() {

        // One Rect is reused on every layout pass, and the root view's tag holds the last visible
        // bottom edge as an Integer.
        final Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        rootView.setTag(rect.bottom);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {

            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

            int oldValue = (int) rootView.getTag();
            int newValue = rect.bottom;

            // Resizing only when the bottom edge moves avoids a requestLayout on each layout pass,
            // which would trigger the listener again. Example: a bottom of 1920 with a 72 px
            // status bar and a 168 px action bar gives a loading height of 1680.
            if (oldValue != newValue) {
                rootView.setTag(newValue);
                loadingView.getLayoutParams().height = rect.bottom - App.getInstance().getStatusBarHeight() - App.getInstance().getActionBarHeight();
                loadingView.requestLayout();
            }
        });
    }

    final void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
        searchResultList.setVisibility(View.GONE);
        tipArea.setVisibility(View.GONE);
        noResultArea.setVisibility(View.GONE);
        mostSearchedArea.setVisibility(View.GONE);
        recommendationsArea.setVisibility(View.GONE);
    }

    /**
     * The most-searched area appears only when the config enables it; otherwise every area is
     * hidden.
     */
    final void showMostSearched() {
        loadingView.setVisibility(View.GONE);
        noResultArea.setVisibility(View.GONE);
        mostSearchedArea.setVisibility(SessionManager2.getInstance().getConfig().isMostSearchedVisible() ? View.VISIBLE : View.GONE);
        searchResultList.setVisibility(View.GONE);
        tipArea.setVisibility(View.GONE);
        recommendationsArea.setVisibility(View.GONE);
    }

    private void searchRemote(String query, BaseCallback<Search.Data> callback) {

        RequestHelper.search(query, callback);
    }

    private void showSuggestions(String[] suggestionArray) {
        // Switches to the most-searched state first, so suggestions appear only when the config
        // shows that area.
        showMostSearched();
        ArrayList<String> suggestions = new ArrayList<>(Arrays.asList(suggestionArray));
        SuggestionAdapter suggestionAdapter = new SuggestionAdapter(suggestions);
        suggestionAdapter.setOnItemClickListener(position -> {
            // Passing true as the second argument submits the query, so tapping a suggestion fires
            // the search view's submit callback as well as filling the field.
            searchView.setQuery((CharSequence) suggestionAdapter.getItems().get(position), true);
        });
        mostSearchedList.setAdapter(suggestionAdapter);
    }

    private void showSearchResults(Search.Data data) {
        // Each call builds a new layout manager and adapter, so the previous results are replaced.
        showResultsArea();
        ResultsAdapter resultsAdapter = new ResultsAdapter(activity, data);
        searchResultList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        searchResultList.setAdapter(resultsAdapter);
    }

    /**
     * Runs remote searches on the activity's thread for the query last stored with
     * setPendingQuery.
     */
    class SearchHandler extends Handler {
        String pendingQuery;

        private SearchHandler() {
        }

        @Override
        public void handleMessage(Message inputMessage) {
            switch (inputMessage.what) {
                case 0:
                    // The search uses pendingQuery as it is when the message is handled, not when
                    // it was sent, so a later setPendingQuery call changes what is searched.
                    searchRemote(pendingQuery, new SuggestionCallback(this));
                    break;
            }
        }

        final void setPendingQuery(String query) {
            // Trimming stops queries that differ only in leading or trailing spaces from being
            // searched separately; a null query throws a NullPointerException here.
            pendingQuery = query.trim();
        }
    }
}
