/*
 * Drives a search screen whose content area switches between a loading view, a most-searched
 * keyword strip, a short-input tip, a no-result message and tabbed results. When the view is built
 * it tracks keyboard-driven resizing and, if the config allows, requests keywords with an empty
 * query. Each change to the query text picks a state, and queries of two or more trimmed
 * characters go through a delayed SearchHandler message, so only the last text typed within the
 * delay is sent. A response whose text still matches the field is split into all, movie and series
 * lists that feed a ViewPager of SearchResultsFragment pages. The fields screenName and query are
 * shared by the listeners and the handler and feed analytics screen views.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.model.Content;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.model.Search;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
import com.ixrerel.blu.android.views.DynamicSpacingRecyclerView;
import com.ixrerel.blu.android.views.LoadingView;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;

import app.ui.adapter.SearchTypeAdapter;
import app.api.AgwApi;

import managers.AnalyticsTracker;
import managers.SessionManager2;

/**
 * Every show* method sets the visibility of all seven content views, so calling one fully replaces
 * whatever state was shown before.
 */
public class SearchFragment extends BaseFragment {

    /**
     * The `what` code of the delayed search message, which is checked in
     * SearchHandler.handleMessage.
     */
    private final int msgSearch = 0;
    /**
     * Each keystroke restarts this wait, so a request goes out only after 800 ms with no further
     * typing.
     */
    private final int searchDelayMs = 800;
    /**
     * The three tab codes are final fields with constant initializers, which lets them be used as
     * case labels in the pager adapter's switch statements.
     */
    private final int tabAll = 0;
    private final int tabMovie = 1;
    private final int tabSeries = 2;
    private ViewGroup rootView;
    private LoadingView loadingView;
    private MaterialToolbar toolbar;
    private SearchView searchView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView divider;
    private RelativeLayout mostSearchedArea;
    private DynamicSpacingRecyclerView mostSearchedRecycler;
    private LinearLayout noResultArea;
    private LinearLayout tipArea;
    private String query;
    /**
     * Starts as the plain search screen name and is overwritten with result, no-result or
     * tab-specific names as the state changes.
     */
    private String screenName = App.getInstance().getString(R.string.ga_screen_name_search);
    private Search searchResult;
    private ArrayList<Content> allResults;
    private ArrayList<Content> movieResults;
    private ArrayList<Content> serieResults;
    /**
     * Holds tab codes in page order, so the pager position maps to a code through this list rather
     * than to a fixed tab.
     */
    private ArrayList<Integer> tabTypes;
    /**
     * Handler's no-argument constructor binds to the looper of the thread that constructs the
     * fragment, so delayed searches and their UI updates run there.
     */
    private SearchHandler searchHandler = new SearchHandler();

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    private void expandSearchView(View unused) {
        // Pulls the expanded search view 16 dp toward the start edge and keeps the other padding
        // values.
        searchView.setPaddingRelative(-App.getInstance().dpToPx(16), searchView.getPaddingTop(), searchView.getPaddingEnd(), searchView.getPaddingBottom());
        // The text field is looked up by id and may be absent, hence the null check before
        // long-press is turned off.
        AutoCompleteTextView searchEditText = searchView.findViewById(com.facebook.R.id.search_src_text);
        if (searchEditText != null) {
            searchEditText.setLongClickable(false);
        }
    }

    // Resizes the loading view to the visible area when the keyboard opens or closes
    private void onKeyboardLayoutChanged(Activity activity, Rect visibleRect) {
        // Refills the shared Rect that watchKeyboardLayout passed in with the current visible
        // window frame.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleRect);
        // The root view's tag holds the last seen bottom edge, so the loading view is resized only
        // when that edge moves, not on every global layout pass.
        if ((Integer) rootView.getTag() != visibleRect.bottom) {
            rootView.setTag(visibleRect.bottom);
            // Example: a visible bottom of 1800 px, an action bar of 168 px and a status bar of 72
            // px give a loading view height of 1560 px.
            loadingView.getLayoutParams().height = visibleRect.bottom - App.getInstance().getActionBarSize() - App.getInstance().getStatusBarHeight();
            loadingView.requestLayout();
        }

    }

    /**
     * Rebuilds all lists on each call. A content type of MovieContainer or SportEvent goes to
     * movies and SerieContainer goes to series, and any other type appears only under All.
     */
    private void groupResults() {
        tabTypes = new ArrayList<>();
        allResults = new ArrayList<>();
        movieResults = new ArrayList<>();
        serieResults = new ArrayList<>();

        if (searchResult.getSearchResult().getContents() != null && !searchResult.getSearchResult().getContents().isEmpty()) {
            tabTypes.add(tabAll);
            // allResults becomes the response's own list, not a copy of it.
            allResults = searchResult.getSearchResult().getContents();
        }
        // Example: contents typed MovieContainer, SerieContainer, SportEvent and Other give All 4,
        // movies 2 and series 1, so tabTypes becomes [0, 1, 2].
        for (Content content : allResults) {
            if (content.getContentType().equals("MovieContainer") || content.getContentType().equals("SportEvent")) {
                movieResults.add(content);
            } else if (content.getContentType().equals("SerieContainer")) {
                serieResults.add(content);
            }
        }
        // A category tab is added only when it has at least one item.
        if (movieResults.size() > 0) {
            tabTypes.add(tabMovie);
        }
        if (serieResults.size() > 0) {
            tabTypes.add(tabSeries);
        }
    }

    /**
     * The empty query asks the search endpoint for the most-searched keywords. When the config
     * flag is off nothing is requested and the layout's initial visibility stays.
     */
    private void loadMostSearched() {
        if (SessionManager2.getInstance().getConfig().isMostSearchedVisible()) {
            showLoading();
            searchRemote("", new BaseCallbackAgw<Search>() {
                @Override
                public void onSuccess(Search search) {
                    // searchView exists only once the options menu has been created, which can
                    // happen after this response arrives.
                    if (searchView != null)
                        searchView.requestFocus();
                    showKeywords(search.getKeywords());
                }

                @Override
                public void onFailure(BaseResponseAgw response) {
                    loadingView.setVisibility(View.GONE);
                    new ErrorDialog()
                            .setMessage(response.getMessage())
                            .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), this::retry)
                            .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), this::dismiss)
                            .showSheet(getHostActivity().getSupportFragmentManager());
                }

                // Retry starts the whole keyword load again, including the loading state.
                private void retry(View v) {
                    loadMostSearched();
                }

                // Cancel leaves the screen as it is, with the loading view already hidden.
                private void dismiss(View v) {
                }
            });
        }
    }

    /**
     * Needs the host activity for the window frame, so without one neither the tag nor the
     * listener is set.
     */
    private void watchKeyboardLayout() {
        Rect visibleRect = new Rect();
        Activity activity = getHostActivity();
        if (activity == null) {
            return;
        }
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleRect);
        // Seeds the tag with the current bottom so that the first layout callback does not count
        // as a change.
        rootView.setTag(visibleRect.bottom);
        // The same Rect instance is reused by every callback.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> onKeyboardLayoutChanged(activity, visibleRect));
    }

    private void showResultTabs() {
        // The result views are shown before the isAdded check, so a detached fragment still
        // switches state but builds no adapter.
        showResults();
        if (!isAdded()) {
            return;
        }
        // A new adapter replaces the previous one on each result. With this behavior only the
        // current page's fragment reaches the resumed state.
        FragmentStatePagerAdapter resultTabsPagerAdapter = new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return tabTypes.size();
            }

            @Override
            public Fragment getItem(int position) {
                // Positions map through tabTypes, so with only series results page 0 is the series
                // list.
                switch (tabTypes.get(position)) {
                    case tabMovie:
                        return SearchResultsFragment.newInstance(movieResults, searchResult.getSearchedQuery(), searchResult.getProps());
                    case tabSeries:
                        return SearchResultsFragment.newInstance(serieResults, searchResult.getSearchedQuery(), searchResult.getProps());
                    case tabAll:
                        return SearchResultsFragment.newInstance(allResults, searchResult.getSearchedQuery(), searchResult.getProps());
                    default:
                        return null;
                }
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                // The title is the localized label followed by the list size, for example a label
                // plus " (3)". The TabLayout linked in onCreateView reads these titles when the
                // adapter changes.
                switch (tabTypes.get(position)) {
                    case tabMovie:
                        return App.getInstance().getLocalizedResources().getString(R.string.search_type_movie) + " (" + movieResults.size() + ")";
                    case tabSeries:
                        return App.getInstance().getLocalizedResources().getString(R.string.search_type_serie) + " (" + serieResults.size() + ")";
                    case tabAll:
                        return App.getInstance().getLocalizedResources().getString(R.string.search_type_all) + " (" + allResults.size() + ")";
                    default:
                        return null;
                }
            }
        };

        viewPager.setAdapter(resultTabsPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping tabs renames the analytics screen by tab and current query, then reports
                // it at once.
                switch (tabTypes.get(position)) {
                    case tabAll:
                        screenName = App.getInstance().getString(R.string.ga_screen_name_search_result_all, query);
                        break;
                    case tabMovie:
                        screenName = App.getInstance().getString(R.string.ga_screen_name_search_result_movie, query);
                        break;
                    case tabSeries:
                        screenName = App.getInstance().getString(R.string.ga_screen_name_search_result_series, query);
                        break;
                }
                AnalyticsTracker.getInstance().sendScreenView(screenName);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        tipArea.setVisibility(View.GONE);
        noResultArea.setVisibility(View.GONE);
        mostSearchedArea.setVisibility(View.GONE);
    }

    private void showMostSearched() {
        loadingView.setVisibility(View.GONE);
        noResultArea.setVisibility(View.GONE);
        // The keyword area appears only when the config flag is on; otherwise the content area is
        // left empty.
        mostSearchedArea.setVisibility(SessionManager2.getInstance().getConfig().isMostSearchedVisible() ? View.VISIBLE : View.GONE);
        viewPager.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        tipArea.setVisibility(View.GONE);
    }

    private void showKeywords(String[] keywords) {
        showMostSearched();
        // Copies the array into a mutable list for the adapter.
        ArrayList<String> keywordList = new ArrayList<>(Arrays.asList(keywords));
        SearchTypeAdapter searchTypeAdapter = new SearchTypeAdapter(keywordList);
        // A tapped keyword is placed in the search field, which starts a normal search through the
        // text listener.
        searchTypeAdapter.setClickListener(position -> onKeywordClicked(searchTypeAdapter, position));
        mostSearchedRecycler.setAdapter(searchTypeAdapter);
    }

    private void showNoResults() {
        loadingView.setVisibility(View.GONE);
        noResultArea.setVisibility(View.VISIBLE);
        mostSearchedArea.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        tipArea.setVisibility(View.GONE);
    }

    private void showResults() {
        loadingView.setVisibility(View.GONE);
        noResultArea.setVisibility(View.GONE);
        mostSearchedArea.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        tipArea.setVisibility(View.GONE);
    }

    private void showTip() {
        loadingView.setVisibility(View.GONE);
        noResultArea.setVisibility(View.GONE);
        mostSearchedArea.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        tipArea.setVisibility(View.VISIBLE);
    }

    /**
     * A hidden fragment reports an empty screen name, so it is not reported as the visible screen.
     */
    @Override
    protected String getScreenName() {
        if (!isHidden()) {
            return screenName;
        } else {
            return "";
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        // searchView stays null if the menu item has no action view, and the later null checks
        // rely on this.
        searchView = (SearchView) searchItem.getActionView();
        if (searchView != null) {
            searchView.setQueryHint(App.getInstance().getLocalizedResources().getString(R.string.search_hint));
            // Lifts the default maximum width so the expanded field can fill the toolbar.
            searchView.setMaxWidth(Integer.MAX_VALUE);
            searchView.setOnSearchClickListener(this::expandSearchView);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false leaves submission to SearchView's default handling; searches
                    // are started by text changes instead.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // The raw text is stored so the handler can later check whether a response
                    // still matches the field.
                    query = newText;
                    // Length is measured after trimming: "" or spaces show keywords, one character
                    // shows the tip, and two or more start a search.
                    if (newText.trim().length() == 0) {
                        // A search already queued is not removed here, but its response is dropped
                        // because the field no longer matches its text.
                        showMostSearched();
                        screenName = App.getInstance().getString(R.string.ga_screen_name_search);
                    } else if (newText.trim().length() >= 2) {
                        showLoading();
                        // Removing the pending message before sending a new one debounces typing,
                        // so quickly typing "abc" produces one request for "abc".
                        searchHandler.removeMessages(msgSearch);
                        searchHandler.sendMessageDelayed(searchHandler.obtainMessage(msgSearch), searchDelayMs);
                        // Storing the text after queuing is fine because the message runs later on
                        // the same thread.
                        searchHandler.setSearchText(newText);
                    } else {
                        // A single character cancels any queued search so the tip is not replaced
                        // by late results.
                        searchHandler.removeCallbacksAndMessages(null);
                        showTip();
                        screenName = App.getInstance().getString(R.string.ga_screen_name_search);
                    }
                    // Returning false lets SearchView keep its own handling, such as updating
                    // suggestions.
                    return false;
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The local rootView is the inflated layout returned to the framework, while the field
        // holds the inner root_view used for keyboard tracking.
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        this.rootView = rootView.findViewById(R.id.root_view);
        this.loadingView = rootView.findViewById(R.id.loading_view);
        toolbar = rootView.findViewById(R.id.toolbar);
        tabLayout = rootView.findViewById(R.id.search_fragment_tab_layout);
        viewPager = rootView.findViewById(R.id.result_view_pager);
        divider = rootView.findViewById(R.id.divider);
        mostSearchedArea = rootView.findViewById(R.id.rl_search_most_searched_area);
        mostSearchedRecycler = rootView.findViewById(R.id.rv_search_most_searched);
        noResultArea = rootView.findViewById(R.id.ll_search_no_result_area);
        tipArea = rootView.findViewById(R.id.ll_search_tip_area);

        // Pushes toolbar content below the status bar by adding the status bar height as top
        // padding.
        toolbar.setPaddingRelative(
                toolbar.getPaddingStart(), App.getInstance().getStatusBarHeight(),
                toolbar.getPaddingEnd(), toolbar.getPaddingBottom());

        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(App.getInstance(), R.color.whiteColor));
        tabLayout.setTabTextColors(
                ContextCompat.getColor(App.getInstance(), R.color.gray_text_color),
                ContextCompat.getColor(App.getInstance(), R.color.whiteColor));
        // Links tabs to the pager once; later adapters set in showResultTabs refresh the tabs
        // through this link.
        tabLayout.setupWithViewPager(viewPager);

        // Keywords scroll horizontally in a single row.
        mostSearchedRecycler.setLayoutManager(new LinearLayoutManager(getHostActivity(), RecyclerView.HORIZONTAL, false));
        mostSearchedRecycler.setCustomItemDecoration(App.getInstance().dpToPx(App.getInstance().pxToDp(R.dimen.margin8)));

        // Both calls need the view fields found above, since they read rootView and toggle every
        // content view.
        watchKeyboardLayout();
        loadMostSearched();

        // Without this flag onCreateOptionsMenu is never called and searchView stays null.
        setHasOptionsMenu(true);
        getHostActivity().setSupportActionBar(toolbar);
        getHostActivity().getSupportActionBar().setDisplayShowTitleEnabled(true);
        getHostActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getHostActivity().getSupportActionBar().setTitle(App.getInstance().getLocalizedResources().getString(R.string.toolbar_title_search));

        return rootView;
    }

    private void onKeywordClicked(SearchTypeAdapter searchTypeAdapter, int position) {
        // Passing true submits the query, and the text change it causes runs the debounced search
        // path.
        searchView.setQuery((CharSequence) searchTypeAdapter.getItems().get(position), true);
    }

    private void searchRemote(String query, BaseCallbackAgw<Search> baseCallbackAgw) {
        AgwApi.search(query, baseCallbackAgw);
    }

    // Runs the search for the last entered text once the typing delay has passed
    private class SearchHandler extends Handler {
        /**
         * Trimmed text of the latest qualifying keystroke, which is overwritten while the user
         * keeps typing.
         */
        private String searchText;

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == msgSearch) {
                // Captures the text of this request, because searchText may change before the
                // response arrives.
                final String sentText = searchText;
                searchRemote(searchText, new BaseCallbackAgw<Search>() {
                    @Override
                    public void onSuccess(Search search) {
                        // Drops the response if the field was cleared or changed while the
                        // request ran, so the current view stays in place.
                        if (TextUtils.isEmpty(query) || !sentText.equals(query.trim())) {
                            return;
                        }
                        // A null or empty content list counts as no results and leaves
                        // searchResult unchanged.
                        if (search.getSearchResult().getContents() == null || search.getSearchResult().getContents().isEmpty()) {
                            screenName = App.getInstance().getString(R.string.ga_screen_name_search_no_result, query);
                            showNoResults();
                        } else {
                            // Records the trimmed text on the response so result pages receive the
                            // query that was actually sent.
                            search.setSearchedQuery(searchText);
                            searchResult = search;
                            groupResults();
                            screenName = App.getInstance().getString(R.string.ga_screen_name_search_result_all, query);
                            showResultTabs();
                        }
                        // Each accepted response reports a screen view and a search event, with
                        // the sent text as the event label.
                        AnalyticsTracker.getInstance().sendScreenView(screenName);
                        AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.action_search),
                                App.getInstance().getString(R.string.analytics_search), searchText, null);
                    }

                    @Override
                    public void onFailure(BaseResponseAgw failure) {
                        // The error sheet appears over whatever views were visible before the
                        // loading state.
                        loadingView.setVisibility(View.GONE);
                        new ErrorDialog()
                                .setMessage(failure.getMessage())
                                .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), this::retry)
                                .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), this::dismiss)
                                .showSheet(getHostActivity().getSupportFragmentManager());
                    }

                    private void retry(View v) {
                        // Retries with the handler's current searchText and this same callback,
                        // whose sentText is still the text of the first attempt, so a retry made
                        // after further typing is dropped by the match check.
                        searchRemote(searchText, this);
                    }

                    private void dismiss(View v) {
                    }
                });
            }
        }

        private void setSearchText(String newText) {
            // Trimming here means "abc " and "abc" send the same query and both pass the
            // stale-response check.
            searchText = newText.trim();
        }
    }
}
