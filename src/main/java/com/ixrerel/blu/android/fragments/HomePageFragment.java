/*
 * Hosts the home screen: a RecyclerView of page controls, a loading view and, when app config
 * allows, a notification banner, all inside a nested scroll view whose offset is reported to a
 * listener. On creation it builds the list straight from ContentCache when the cache is fresh and
 * no flag is raised. Each time the fragment resumes or is shown again, refreshSections reads
 * ContentCache's flags, reloads the whole home page, one section or nothing, and then clears the
 * flags. Scroll reporting is attached in onResume and detached in onPause.
 */
package com.ixrerel.blu.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lorravia.userhistory.model.delivery.UserWidget;

import com.ixrerel.blu.android.ChangeEmailActivity;
import com.ixrerel.blu.android.MainActivity;
import com.ixrerel.blu.android.PaymentInfoActivity;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.enums.NotificationType;
import com.ixrerel.blu.android.retrofit.model.Page;
import com.ixrerel.blu.android.views.LoadingView;
import com.ixrerel.blu.android.views.layoutmanagers.NoPredictiveAnimationsLinearLayoutManager;

import java.util.ArrayList;

import app.core.AnalyticsTracker2;
import app.core.ApiCalls;
import app.core.AppPreferences;
import app.core.ContentCache;
import unnamed.HomepageAdapter;
import unnamed.NotificationBanner;
import app.callbacks.OffsetListener;

public class HomePageFragment extends BaseScreenFragment {
    private HomepageAdapter homePageAdapter;
    private NestedScrollView scrollView;
    private CoordinatorLayout notificationArea;
    /**
     * Built once in onCreateView, registered in onResume and removed in onPause; it forwards the
     * current scroll position and view height.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    /**
     * Taken from the parent fragment or the host context in onAttach; it stays null if neither
     * implements OffsetListener.
     */
    private OffsetListener scrollCallback;

    NotificationBanner notificationBanner;

    RecyclerView homeRecycler;

    LoadingView loadingView;


    final void loadHomeData() {
        // Only called from refreshSections, when the user passes isOK and the home page
        // notification is enabled.
        ApiCalls.fetchAccountInfo(new AccountInfoCallback(this));
    }

    final void showLoadingAndReload() {
        // Shows the loading view and requests the full home page; used when the cache is expired,
        // a home or page flag is set, or there are no cached controls.
        loadingView.setVisibility(View.VISIBLE);
        ApiCalls.fetchHomePage(new PageCallback(this));
    }

    public static HomePageFragment newInstance() {
        return new HomePageFragment();
    }

    public void refreshSections() {
        // The checks run in a fixed order and only the first raised flag is acted on. An expired
        // cache or a home or page flag reloads everything; otherwise a single section is reloaded.
        // For example, after a favorite is added only the rating flag is set, so loadSection(4)
        // refetches the history widget.
        if (ContentCache.getInstance().isCacheExpired() || ContentCache.getInstance().isHomeRequested()
                || ContentCache.getInstance().isPageRequested()) {
            showLoadingAndReload();
        } else {
            if (ContentCache.getInstance().isContentRequested()) {
                loadSection(0);
            } else if (ContentCache.getInstance().isDetailsRequested()) {
                loadSection(1);
            } else if (ContentCache.getInstance().isHistoryRequested()) {
                loadSection(2);
            } else if (ContentCache.getInstance().isEpgRequested()) {
                loadSection(3);
            } else if (ContentCache.getInstance().isRatingRequested()) {
                loadSection(4);
            }
        }
        // Flags are cleared whether or not anything was reloaded, so a flag raised before this
        // call triggers at most one reload.
        ContentCache.getInstance().resetFlags();

        // This is the same config switch that decides in onCreateView whether notificationBanner
        // is created.
        if (AppPreferences.getInstance().getUser().isOK()
                && AppPreferences.getInstance().getAppConfig().isShowHomePageNotification()) {
            loadHomeData();
            notificationBanner.refresh();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The context check runs second, so when both the parent fragment and the host implement
        // OffsetListener, the host is used.
        if (getParentFragment() instanceof OffsetListener) {
            scrollCallback = (OffsetListener) getParentFragment();
        }
        if (context instanceof OffsetListener) {
            scrollCallback = (OffsetListener) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_homepage, container, false);
        homeRecycler = (RecyclerView) view.findViewById(R.id.rvHomePage);
        loadingView = (LoadingView) view.findViewById(R.id.loading_view);
        scrollView = (NestedScrollView) view.findViewById(R.id.nested_scroll_view);
        notificationArea = (CoordinatorLayout) view.findViewById(R.id.cl_home_page_notification_area);
        RelativeLayout.LayoutParams notificationAreaParams = (RelativeLayout.LayoutParams) notificationArea.getLayoutParams();
        // Pushes the banner area below the status bar plus 48 dp.
        notificationAreaParams.topMargin = App.getInstance().getStatusBarHeight() + App.getInstance().dpToPx(48);
        if (AppPreferences.getInstance().getAppConfig().isShowHomePageNotification()) {
            notificationBanner = new NotificationBanner(notificationArea, NotificationType.PREORDER,
                    NotificationType.ACCOUNT_EXPIRE, NotificationType.ACCOUNT_CANCEL_BYUSER, NotificationType.ACCOUNT_CANCEL_BYSYSTEM, NotificationType.VERIFY_EMAIL);
            // The four account-state types open PaymentInfoActivity and the email-verification
            // type opens ChangeEmailActivity; other types do nothing.
            notificationBanner.setOnNotificationClickListener(type -> {
                switch (type) {
                    case PREORDER:
                    case ACCOUNT_CANCEL_BYSYSTEM:
                    case ACCOUNT_CANCEL_BYUSER:
                    case ACCOUNT_EXPIRE:
                        startActivity(new Intent(getHostActivity(), PaymentInfoActivity.class));
                        break;
                    case VERIFY_EMAIL:
                        startActivity(new Intent(getHostActivity(), ChangeEmailActivity.class));
                        break;
                }
            });
        }

        // Builds the list from cached controls only when the cache is fresh and no flag is raised.
        // In every other case the list is left empty here, and refreshSections, run from onResume,
        // loads it.
        if (!ContentCache.getInstance().isCacheExpired() && !ContentCache.getInstance().isHomeRequested()
                && !ContentCache.getInstance().isPageRequested() && !ContentCache.getInstance().isContentRequested()
                && !ContentCache.getInstance().isDetailsRequested() && !ContentCache.getInstance().isHistoryRequested()
                && !ContentCache.getInstance().isEpgRequested() && !ContentCache.getInstance().isRatingRequested()) {
            setupPages(ContentCache.getInstance().getControls());
        }
        AnalyticsTracker2.getInstance(getHostActivity()).init();

        MainActivity.getInstance().setCurrentActivity(MainActivity.getInstance());
        // The lambda calls scrollCallback directly; onResume registers it only when scrollCallback
        // is set.
        scrollListener = () -> scrollCallback.onOffsetChanged(scrollView.getScrollY(), scrollView.getHeight());

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshSections();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the listener that onResume added, so scroll events stop being forwarded while
        // the fragment is paused.
        scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (scrollCallback != null) {
            // Reports the current offset right away, so the listener has a position before any
            // scrolling happens.
            scrollCallback.onOffsetChanged(scrollView.getScrollY(), scrollView.getHeight());
            scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        }
        refreshSections();
    }

    private void loadSection(int section) {
        // Section 0 sends the same four requests that sections 1 to 4 send one at a time, but it
        // pairs them with counting callbacks.
        loadingView.setVisibility(View.VISIBLE);
        switch (section) {
            case 0:
                // shared count of the four requests still pending
                int[] globalCounter = new int[]{4};
                // All four callbacks receive the same one-element array, so a change made by any
                // of them is seen by the others.
                ApiCalls.fetchAllCategories(new FavoritesCountingCallback(this, globalCounter));
                ApiCalls.fetchRents(new RentCountingCallback(this, globalCounter));
                ApiCalls.fetchCategories(new RecommendationCountingCallback(this, globalCounter));
                // History is fetched for the current user ID, limited to 12 items starting from
                // the first, with only the title, landscape image and image CDN fields selected.
                new UserWidget.Builder()
                        .setPlatform(AppPreferences.getInstance().getPlatform())
                        .setLimit(12)
                        .setSkip(0)
                        .setSelect(
                                new UserWidget.Select.Builder()
                                        .selectTitle()
                                        .selectLandscapeImage()
                                        .selectImageCdn()
                                        .build()
                        ).build().getUserHistoryWidget(AppPreferences.getInstance().getUser().getUserID(), new HistoryCountingCallback(this, globalCounter));
                break;

            case 1:
                ApiCalls.fetchAllCategories(new FavoritesCallback(this));
                break;
            case 2:
                ApiCalls.fetchRents(new RentCallback(this));
                break;
            case 3:
                ApiCalls.fetchCategories(new RecommendationCallback(this));
                break;
            case 4:
                new UserWidget.Builder()
                        .setPlatform(AppPreferences.getInstance().getPlatform())
                        .setLimit(12)
                        .setSkip(0)
                        .setSelect(
                                new UserWidget.Select.Builder()
                                        .selectTitle()
                                        .selectLandscapeImage()
                                        .selectImageCdn()
                                        .build()
                        ).build().getUserHistoryWidget(AppPreferences.getInstance().getUser().getUserID(), new HistoryCallback(this));
                break;
        }
    }

    private void setupPages(ArrayList<Page.Data.Model.Control> pageList) {
        // A null or empty control list falls back to a full reload instead of showing an empty
        // list.
        if (pageList == null || pageList.isEmpty()) {
            showLoadingAndReload();
        } else {
            RecyclerView.LayoutManager layoutManager = new NoPredictiveAnimationsLinearLayoutManager(getHostActivity()
                    , LinearLayoutManager.VERTICAL
                    , false);
            homePageAdapter = new HomepageAdapter(getHostActivity(), pageList, loadingView);
            // Nested scrolling is turned off so that scroll gestures are handled by the enclosing
            // NestedScrollView.
            homeRecycler.setNestedScrollingEnabled(false);
            homeRecycler.setLayoutManager(layoutManager);
            homeRecycler.setAdapter(homePageAdapter);
            // The layout listener is attached after the adapter is set, so it sees the first
            // layout of the filled list.
            homeRecycler.getViewTreeObserver().addOnGlobalLayoutListener(new HideViewOnLayoutListener(this));
        }
    }

    @Override
    protected String getScreenName() {
        return "";
    }
}
