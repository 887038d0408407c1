/*
 * Displays one tab page of home content as a vertical list of controls fetched through AgwApi.
 * loadPage stores the fetched controls in the ControlListState singleton and in the controls
 * field, then either runs loadContent for a valid user or shows the controls at once. loadContent
 * fills history and rent controls from separate requests, each ending in showControls.
 * showControls rebuilds the HomeAdapter after a 300 ms delay and falls back to loadPage when it
 * gets no controls, so an empty result starts the cycle again. While this tab is visible, a scroll
 * listener reports the scroll position to the parent's ScrollCallback and fades in the
 * child-profile bar, and refreshContent, run on resume and unhide, reloads according to
 * ControlListState flags.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.ScrollCallback;

import lorravia.userhistory.connection.callback.Callback;
import lorravia.userhistory.connection.response.Response;
import lorravia.userhistory.model.delivery.UserWidget;

import app.core.ControlListState;
import app.core.ContentCache;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.WhoWatchActivity;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.interfaces.FragmentNavigator;
import com.ixrerel.blu.android.models.userhistory.Histories;
import com.ixrerel.blu.android.retrofit.model.Page;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.model.Rent;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
import com.ixrerel.blu.android.views.LoadingView;
import com.ixrerel.blu.android.views.layoutmanagers.NoPredictiveAnimationsLinearLayoutManager;
import com.google.gson.Gson;

import app.api.AgwApi;

import app.ui.adapter.HomeAdapter;

import java.util.ArrayList;

import managers.SessionManager2;

public class HomeFragment extends BaseFragment {

    private HomeAdapter homeAdapter;
    private LoadingView loadingView;
    private NestedScrollView scrollView;
    private RecyclerView contentList;
    private FrameLayout profileContainer;
    private LinearLayout exitProfileLayout;
    /**
     * Compared with "SVOD" in showControls: that value hides ads and sets the adapter expanded,
     * any other value (null included) shows ads and sets expanded to false.
     */
    private String contentsPackage;
    /**
     * Both read from arguments in onCreate; pageId is also matched against the selected tab's
     * target url in onResume, and pageUrl picks the history widget type.
     */
    private String pageId;
    private String pageUrl;
    /**
     * Set only by loadPage's success handler, to the same list stored in ControlListState;
     * loadHistoryWidget's success path reads this field while the rent path and the error handlers
     * read the singleton's list.
     */
    private ArrayList<Page.Data.Model.Control> controls;
    /**
     * Created in onCreateView and added or removed as the fragment resumes, pauses, shows or
     * hides; it is registered only when pagerCallback is non-null, which is why its body calls
     * pagerCallback unchecked.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    /**
     * The parent fragment cast in onAttach; null when there is no parent fragment, which keeps
     * scroll reporting switched off.
     */
    private ScrollCallback pagerCallback;
    /**
     * The host context cast in onAttach and cleared in onDetach, so the dialog's cancel path
     * checks it for null.
     */
    private FragmentNavigator navigator;

    public HomeFragment() {
    }

    /**
     * Shows the spinner, then with a collection count of zero displays the cached controls as they
     * are; otherwise the history and rent requests start independently and each calls showControls
     * when it finishes, so the list can be rebuilt twice.
     */
    private void loadContent() {
        loadingView.setVisibility(View.VISIBLE);

        if (ControlListState.getInstance().getCollectionItemCount() == 0) {
            showControls(ControlListState.getInstance().getControls());
        } else {
            //Load content for "Needs History" controls
            if (ControlListState.getInstance().isRentListPresent()) {
                loadHistoryWidget();
            }

            //Load rent list content
            if (ControlListState.getInstance().isRemainingCollectionPresent()) {
                // On success the rent list goes into ContentCache and is copied into every control
                // named "RentList", since this loop has no break; failure still shows the current
                // controls.
                AgwApi.getRent(new BaseCallbackAgw<Rent>() {
                    @Override
                    public void onSuccess(Rent rent) {
                        // Store fetched rent data into cache
                        ContentCache.getInstance().setSecondaryContentById(rent.getRents());

                        // Check if we already have controls and update the "RentList"
                        if (ControlListState.getInstance().getControls() != null && !ControlListState.getInstance().getControls().isEmpty()) {
                            for (Page.Data.Model.Control control : ControlListState.getInstance().getControls()) {
                                if ("RentList".equals(control.getIxName())) {
                                    control.setContents(ContentCache.getInstance().getSecondaryContentAsList());
                                }
                            }
                            // Show controls after updating them with content
                            showControls(ControlListState.getInstance().getControls());
                        } else {
                            // If controls aren't populated yet, load the page first
                            loadPage();
                        }
                    }

                    @Override
                    public void onFailure(BaseResponseAgw baseResponseAgw) {
                        // Show controls even if rent data loading fails
                        showControls(ControlListState.getInstance().getControls());
                    }
                });
            }
        }
    }


    /**
     * Packs the three strings into the argument bundle that onCreate reads back, so they are
     * restored when the fragment is recreated from its arguments.
     */
    public static HomeFragment newInstance(String pageId, String contentsPackage, String pageUrl) {
        Bundle args = new Bundle();
        args.putString("pageId", pageId);
        args.putString("pageUrl", pageUrl);
        args.putString("contentsPackage", contentsPackage);
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void loadHistoryWidget() {
        // Requests the first 12 history items (skip 0) for the current session user and profile,
        // asking only for title, landscape image and image CDN fields, filtered by the type from
        // getWidgetType.
        new UserWidget.Builder()
                .setPlatform(SessionManager2.getInstance().getPlatform())
                .setLimit(12)
                .setSkip(0)
                .setTypes(getWidgetType())
                .setSelect(
                        new UserWidget.Select.Builder()
                                .selectTitle()
                                .selectLandscapeImage()
                                .selectImageCdn()
                                .build())
                .build().getUserHistoryWidget(SessionManager2.getInstance().getUser().getUserID(), SessionManager2.getInstance().getCurrentProfile().getId(), new Callback() {
            @Override
            public void onSuccess(String response) {
                // Gson turns the raw JSON response into Histories, which are cached in
                // ContentCache before any control is updated.
                ContentCache.getInstance().setHistories(new Gson()
                        .fromJson(response, Histories.class));

                // Check if we already have controls and update the "RemainingCollectionMobile"
                if (controls != null && !controls.isEmpty()) {
                    for (Page.Data.Model.Control control : controls) {
                        // Only the first control with this name gets the history items and marks
                        // rating as requested, because the loop breaks there.
                        if ("RemainingCollectionMobile".equals(control.getIxName())) {
                            control.setContents(ContentCache.getInstance().getHistories().getHistoryItems());
                            ContentCache.getInstance().markRatingRequested();
                            break;
                        }
                    }
                    // Show controls after updating them with content
                    showControls(controls);
                } else {
                    // If controls aren't populated yet, load the page first
                    loadPage();
                }
            }

            @Override
            public void onError(Response error) {
                // Show controls even if history loading fails
                showControls(ControlListState.getInstance().getControls());
            }
        });
    }

    /**
     * "/film" maps to the movie container type and "/dizi" to the series container type; any other
     * url, including null, falls through to the last branch, and both comparisons tolerate a null
     * pageUrl.
     */
    private String getWidgetType() {
        if (pageUrl != null && pageUrl.equals("/film"))
            return UserWidget.WidgetType.MOVIE_CONTAINER.getValue();
        else if ("/dizi".equals(pageUrl))
            return UserWidget.WidgetType.SERIE_CONTAINER.getValue();
        else
            return "";
    }

    /**
     * Each call shows the spinner and makes a fresh request; success replaces the controls in both
     * the singleton and the field before deciding whether to load user content.
     */
    private void loadPage() {
        loadingView.setVisibility(View.VISIBLE);
        AgwApi.getCategoryControls(pageId, pageUrl, new BaseCallbackAgw<Page.Data.Model>() {

            @Override
            public void onSuccess(Page.Data.Model model) {
                // Store the control list in the cache
                ControlListState.getInstance().setControls(model.getControls());
                controls = model.getControls();

                // Check if the user session is valid
                if (SessionManager2.getInstance().getUser().isOK()) {
                    // Load content for the controls
                    loadContent();
                } else {
                    // Show the controls if the session isn't valid
                    showControls(ControlListState.getInstance().getControls());
                }
            }

            @Override
            public void onFailure(BaseResponseAgw baseResponseAgw) {
                // Hide the loading view and show an error dialog
                loadingView.setVisibility(View.GONE);
                // The bottom sheet is shown through the host activity's fragment manager; Retry
                // calls loadPage again, so each failure can offer another retry.
                new ErrorDialog()
                        .setMessage(baseResponseAgw.getMessage())
                        .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), this::retry)
                        .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), this::cancel)
                        .showSheet(getHostActivity().getSupportFragmentManager());
            }

            private void retry(View v) {
                // Retry loading the page on button click
                loadPage();
            }

            private void cancel(View v) {
                // Cancel and navigate back if necessary
                if (isAdded()) {
                    // Pops this fragment by its own tag from the parent manager, then sends the
                    // navigator to the home page if onDetach has not cleared it.
                    getHostActivity().popFragmentByTag(getParentFragmentManager(), getTag());
                    if (navigator != null)
                        navigator.navigateTo(FragmentNavigator.PageRoute.HomePage);
                }
            }
        });
    }

    /**
     * A first-loaded flag reloads the whole page, otherwise a second-loaded flag reloads only user
     * content; the rent list check is separate and can start a history request alongside either,
     * and the flags are reset only after all three checks have read them.
     */
    public void refreshContent() {
        if (ControlListState.getInstance().isFirstLoaded()) {
            loadPage();
        } else if (ControlListState.getInstance().isSecondLoaded()) {
            loadContent();
        }

        if (ControlListState.getInstance().isRentListPresent()) {
            loadHistoryWidget();
        }

        ControlListState.getInstance().resetFlags();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Requires the parent fragment, when present, to implement ScrollCallback; a mismatched
        // parent throws ClassCastException here.
        pagerCallback = (ScrollCallback) getParentFragment();
        // Requires the hosting context to implement FragmentNavigator.
        navigator = (FragmentNavigator) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pageId = getArguments().getString("pageId");
            contentsPackage = getArguments().getString("contentsPackage");
            pageUrl = getArguments().getString("pageUrl");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_homepage, container, false);

        // Initialize views
        contentList = view.findViewById(R.id.rvHomePage);
        loadingView = view.findViewById(R.id.loading_view);
        scrollView = view.findViewById(R.id.nested_scroll_view);
        profileContainer = view.findViewById(R.id.child_profile_lyt);
        exitProfileLayout = view.findViewById(R.id.exitProfileLyt);

        // Handle child profile layout
        if (SessionManager2.getInstance().isChildProfileEnabled()) {
            profileContainer.setVisibility(View.VISIBLE);
            // The bar is pushed down by the status bar height and made tall enough for the status
            // bar plus the action bar, so its content starts below the status bar.
            profileContainer.setPaddingRelative(profileContainer.getPaddingStart(), App.getInstance().getStatusBarHeight(),
                    profileContainer.getPaddingEnd(), profileContainer.getPaddingBottom());
            profileContainer.getLayoutParams().height = App.getInstance().getStatusBarHeight() + App.getInstance().getActionBarSize();

            // Set click listener for profile exit
            exitProfileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores the click once the host is gone; otherwise it opens WhoWatchActivity
                    // and finishes the host.
                    if (getHostActivity() != null) {
                        Intent intent = new Intent(getHostActivity(), WhoWatchActivity.class);
                        startActivity(intent);
                        getHostActivity().finish();
                    }
                }
            });
        } else {
            profileContainer.setVisibility(View.GONE);
        }

        // Load page content
        loadPage();

        // Scroll change listener
        scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            // Besides reporting position, this sets the bar's alpha from how far the view has
            // scrolled relative to a third of its height, reaching full opacity at one third.
            @Override
            public void onScrollChanged() {
                // Notify pager callback with scroll values
                pagerCallback.onScrollPositionChanged(scrollView.getScrollY(), scrollView.getHeight());

                // Calculate alpha for background opacity based on scroll position
                int alpha = Math.min(scrollView.getScrollY() * 255 / (scrollView.getHeight() / 3), 255);

                // Update profile container background color based on scroll
                @ColorInt int color = ContextCompat.getColor(getHostActivity(), R.color.bar_background);
                // Example: with a height of 900 a third is 300, so scrollY 150 gives 150 * 255 /
                // 300 = 127 after integer division, and scrollY 300 or more is capped at 255.
                int colorWithAlpha = ColorUtils.setAlphaComponent(color, alpha);
                profileContainer.setBackgroundColor(colorWithAlpha);
            }
        };

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        navigator = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // BaseFragment's handling runs first; hiding detaches the scroll listener, while showing
        // first reports the current position so the parent is current before further scrolls
        // arrive, then re-registers it.
        if (hidden) {
            // Remove scroll listener when the fragment is hidden
            scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        } else {
            // Execute pager callback when fragment becomes visible
            if (pagerCallback != null) {
                pagerCallback.onScrollPositionChanged(scrollView.getScrollY(), scrollView.getHeight());
                scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
            }
            // Refresh content
            refreshContent();
        }
    }

    @Override
    protected String getScreenName() {
        return "";
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops scroll reports while paused; onResume re-adds the listener only for the selected
        // tab.
        scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
    }

    @Override
    public void onResume() {
        // refreshContent runs on every resume, whether or not this tab is the selected one.
        super.onResume();
        // Check conditions before adding scroll listener
        if (pagerCallback != null &&
                (SessionManager2.getInstance().getPageControls().get(((ExploreFragment) getParentFragment()).getSelectedTabIndex())).getTargetUrl().equals(pageId)) {
            // This runs only when the parent's selected tab targets this pageId, so only the
            // visible tab reports scrolling. The parent must be a ExploreFragment.
            pagerCallback.onScrollPositionChanged(scrollView.getScrollY(), scrollView.getHeight());
            scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        }
        // Refresh content
        refreshContent();
    }

    private void showControls(ArrayList<Page.Data.Model.Control> controls) {
        // Handler() binds to the looper of the calling thread and runs the body 300 ms later; the
        // parameter shadows the controls field, so the list shown is whichever one the caller
        // passed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Null or empty input triggers loadPage instead of rendering, and loadPage can
                // lead back here, so a page with no controls keeps requesting.
                if (controls != null && !controls.isEmpty()) {
                    // Initialize HomeAdapter with controls and an empty listener
                    homeAdapter = new HomeAdapter(getHostActivity(), controls, loadingView, () -> {
                    });

                    // Set ads visibility and expanded state based on package type
                    homeAdapter.setShowAds(!"SVOD".equals(contentsPackage));
                    // The adapter is recreated and reattached on each call, so any earlier one is
                    // dropped.
                    homeAdapter.setExpanded("SVOD".equals(contentsPackage));

                    // Set page details
                    homeAdapter.setPageUrl(pageUrl);
                    homeAdapter.setPageId(pageId);

                    // Setup RecyclerView
                    contentList.setNestedScrollingEnabled(false);
                    // Vertical, non-reversed layout; nested scrolling has just been turned off, so
                    // the list does not dispatch nested scroll events to a scrolling parent.
                    contentList.setLayoutManager(new NoPredictiveAnimationsLinearLayoutManager(getHostActivity(),
                            RecyclerView.VERTICAL, false));
                    contentList.setAdapter(homeAdapter);

                    // Hide loading view after layout completes
                    contentList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removes itself on the first layout pass, so the spinner is hidden
                            // once per adapter and listeners do not pile up over repeated calls.
                            contentList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            loadingView.setVisibility(View.GONE);
                        }
                    });
                } else {
                    // If controls are empty, load the page
                    loadPage();
                }
            }
        }, 300);
    }
}
