/*
 * Builds a scrolling home page from page controls kept in the shared ContentCache singleton, and
 * fills three personalised controls (favorites, rent list and viewing history) from separate
 * requests before handing the list to HomeAdapter. refresh runs from onResume and whenever the
 * fragment is unhidden. It reads the cache's request flags to choose either a full reload through
 * loadPage or a one-section reload through loadSection, then clears those flags. The scroll offset
 * and height are forwarded to the parent's ScrollCallback, but only while the fragment is resumed
 * and visible. When the config allows it, a NotificationBanner is built and its shown, dismissed
 * and swiped events are sent as UserCardNotification records while the parent's tab 0 is selected.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.ScrollCallback;

import lorravia.statsv3.model.UserCardNotification;
import lorravia.userhistory.connection.response.Response;
import lorravia.userhistory.model.delivery.UserWidget;

import app.core.ContentCache;
import app.core.NotificationBanner;

import app.api.AgwApi;

import com.ixrerel.blu.android.ChangeEmailActivity;
import com.ixrerel.blu.android.PaymentInfoActivity;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.enums.NotificationType;
import com.ixrerel.blu.android.interfaces.FragmentNavigator;
import com.ixrerel.blu.android.models.userhistory.Histories;
import com.ixrerel.blu.android.retrofit.model.Page;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.model.AgwContentResponse;
import com.ixrerel.blu.android.retrofitagw.model.Rent;
import com.ixrerel.blu.android.retrofitagw.model.User;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
import com.ixrerel.blu.android.views.LoadingView;
import com.ixrerel.blu.android.views.layoutmanagers.NoPredictiveAnimationsLinearLayoutManager;
import com.google.gson.Gson;

import java.util.ArrayList;

import app.ui.adapter.HomeAdapter;

import router.AppRouter;
import managers.SessionManager2;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;

/**
 * Home page tab content hosted inside a ExploreFragment. It shows cached page controls or fetches
 * them, fills the personalised collections, and reports scroll position to the parent.
 */
public class HomeFragment2 extends BaseFragment {

    /**
     * Created only when the config enables home page notifications. loadUserNotifications
     * refreshes it, and refresh calls that method only under the same config check.
     */
    private NotificationBanner notificationBanner;
    private CoordinatorLayout notificationArea;
    private FrameLayout childProfileLayout;
    /**
     * Gets a new HomeAdapter and layout manager on every showControls call, not only the first.
     */
    private RecyclerView recyclerView;
    private LoadingView loadingView;
    /**
     * Replaced by each showControls call; only the latest instance is attached to recyclerView.
     */
    private HomeAdapter adapter;
    private NestedScrollView scrollView;
    /**
     * Built once in onCreateView and kept in a field, so the same object that was added to the
     * ViewTreeObserver can be removed later. A fresh method reference would be a separate object
     * and would not be removed.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    /**
     * The parent fragment cast to ScrollCallback. It is null when the fragment has no parent, and
     * the cast throws ClassCastException if the parent does not implement ScrollCallback.
     */
    private ScrollCallback scrollCallback;
    /**
     * Sent to the homepage controls request and passed to every adapter that showControls builds.
     */
    private String pageId;
    /**
     * Holds the "pageUrl" argument with a leading slash added in onCreate, for example "home"
     * becomes "/home". It is passed to each adapter.
     */
    private String pageUrl;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Resolved at attach time so the scroll callbacks in onResume and onHiddenChanged can
        // null-check one field instead of casting the parent again.
        scrollCallback = (ScrollCallback) getParentFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // pageId is read only when arguments exist; otherwise it stays null.
        if (getArguments() != null) {
            pageId = getArguments().getString("pageId");
        }
        // The slash is prepended here, so newInstance stores the URL without it.
        pageUrl = "/" + getArguments().getString("pageUrl");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_homepage, container, false);
        recyclerView = view.findViewById(R.id.rvHomePage);
        loadingView = view.findViewById(R.id.loading_view);
        scrollView = view.findViewById(R.id.nested_scroll_view);
        notificationArea = view.findViewById(R.id.cl_home_page_notification_area);
        childProfileLayout = view.findViewById(R.id.child_profile_lyt);
        // The child profile container is always hidden on this page.
        childProfileLayout.setVisibility(View.GONE);
        // The cast requires the notification area's parent to be a RelativeLayout. The top margin
        // is the status bar height plus the pixel value that dpToPx returns for 48dp, so the
        // banner starts below both.
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) notificationArea.getLayoutParams();
        layoutParams.topMargin = App.getInstance().getStatusBarHeight() +
                App.getInstance().dpToPx(48);
        // The banner is set up before any controls are shown, so it exists before refresh can ask
        // it to reload.
        setupNotifications();
        // Cached controls are drawn at once only if the cache is still valid and no request flag
        // is set. When all flags are clear, the later refresh from onResume picks no section and
        // so leaves this list in place. When any flag is set, this step is skipped and refresh
        // does the loading.
        if (!ContentCache.getInstance().isCacheExpired() &&
                !ContentCache.getInstance().isHomeRequested() &&
                !ContentCache.getInstance().isPageRequested() &&
                !ContentCache.getInstance().isContentRequested() &&
                !ContentCache.getInstance().isDetailsRequested() &&
                !ContentCache.getInstance().isHistoryRequested() &&
                !ContentCache.getInstance().isEpgRequested() &&
                !ContentCache.getInstance().isRatingRequested())
            showControls(ContentCache.getInstance().getControls());
        // Asks the host activity to show its card dialog each time the view is created, including
        // re-creation after the view was destroyed.
        getBaseActivity().showBddkCardDialog();
        // The listener is only created here; it is attached in onResume or onHiddenChanged after a
        // first manual report of the position.
        scrollListener = this::updateScrollPosition;
        return view;
    }

    /**
     * Creates the banner for five notification types and a listener that navigates on swipe and
     * records show, dismiss and click events.
     */
    private void setupNotifications() {
        if (SessionManager2.getInstance().getConfig().isShowHomePageNotification()) {
            notificationBanner = new NotificationBanner(notificationArea,
                    NotificationType.PREORDER,
                    NotificationType.VERIFY_EMAIL,
                    NotificationType.ACCOUNT_EXPIRE_SUSPEND,
                    NotificationType.ACCOUNT_CANCEL_BY_USER,
                    NotificationType.ACCOUNT_CANCEL_BY_SYSTEM);
            notificationBanner.setListener(new NotificationBanner.Listener() {
                @Override
                public void onDismissed(final NotificationType notificationType) {
                    // The cast requires the parent to be an ExploreFragment. Events are recorded
                    // only while the parent is not hidden and its selected tab index is 0, so a
                    // banner acting behind another tab sends nothing.
                    final ExploreFragment parent = (ExploreFragment) getParentFragment();
                    if (parent != null && !getParentFragment().isHidden() &&
                            parent.getSelectedTabIndex() == 0) {
                        new UserCardNotification.Builder()
                                .setNotificationType(notificationType.getType())
                                .setAction("notification_dismiss")
                                .build()
                                .sendUserCardNotification();
                    }
                }

                @Override
                public void onSwiped(final NotificationType notificationType) {
                    // PREORDER and the three account expiry or cancel types fall through to the
                    // payment screen; VERIFY_EMAIL opens the email change screen; any other type
                    // only records the click below.
                    switch (notificationType) {
                        case PREORDER:
                        case ACCOUNT_EXPIRE_SUSPEND:
                        case ACCOUNT_CANCEL_BY_SYSTEM:
                        case ACCOUNT_CANCEL_BY_USER:
                            // A profile that is not the account owner gets an explanatory bottom
                            // sheet, and the early return skips both the payment screen and the
                            // click event. With no profile at all, the payment screen opens.
                            if (SessionManager2.getInstance().getProfile() != null) {
                                if (!SessionManager2.getInstance().getProfile().isAccountOwner()) {
                                    CustomBottomSheetDialogFragment dialog =
                                            new CustomBottomSheetDialogFragment()
                                                    .setMessage(App.getInstance()
                                                            .getLocalizedResources()
                                                            .getString(R.string
                                                                    .only_account_owner_do_payment))
                                                    .setPositiveButton(App.getInstance()
                                                            .getLocalizedResources()
                                                            .getString(R.string.dialogButtonOK),
                                                            this::dismissDialog);
                                    dialog.showSheet(getBaseActivity().getSupportFragmentManager());
                                    return;
                                }
                            }
                            startActivity(new Intent(getBaseActivity(), PaymentInfoActivity.class));
                            break;
                        case VERIFY_EMAIL:
                            startActivity(new Intent(getBaseActivity(), ChangeEmailActivity.class));
                            break;
                        default:
                            break;
                    }
                    // Reached after any navigation except the non-owner return, so the click event
                    // follows opening the target screen.
                    final ExploreFragment parent = (ExploreFragment) getParentFragment();
                    if (parent != null && !getParentFragment().isHidden() &&
                            parent.getSelectedTabIndex() == 0) {
                        new UserCardNotification.Builder()
                                .setNotificationType(notificationType.getType())
                                .setAction("notification_click")
                                .build()
                                .sendUserCardNotification();
                    }
                }

                @Override
                public void onShown(final NotificationType notificationType) {
                    final ExploreFragment parent = (ExploreFragment) getParentFragment();
                    if (parent != null && !getParentFragment().isHidden() &&
                            parent.getSelectedTabIndex() == 0) {
                        new UserCardNotification.Builder()
                                .setNotificationType(notificationType.getType())
                                .setAction("notification_show")
                                .build()
                                .sendUserCardNotification();
                    }
                }

                private void dismissDialog(View view) {

                }
            });
        }
    }

    @Override
    protected String getScreenName() {
        return "";
    }

    /**
     * Hiding detaches the scroll listener so a hidden tab stops reporting. Showing again first
     * pushes the current position so the parent updates without waiting for a scroll, then
     * reattaches. refresh runs on every unhide, even when there is no scroll callback.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Removing a listener that is not registered does nothing, so this can follow onPause
            // without harm to the observer.
            scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        } else {
            if (scrollCallback != null) {
                scrollCallback.onScrollChanged(
                        scrollView.getScrollY(), scrollView.getHeight());
                scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
            }
            refresh();
        }
    }

    /**
     * Detaches the listener so no scroll reports reach the parent while paused; onResume decides
     * whether to attach it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scroll reporting is turned on only when the parent's selected menu item routes to the
        // home page. The menu items are indexed by the parent's selected tab index, and the parent
        // must be a ExploreFragment.
        if (scrollCallback != null &&
                ((Page.Data.Model.Control) SessionManager2.getInstance().getPageControls().get(((ExploreFragment)
                        getParentFragment()).getSelectedTabIndex())).getUrl().matches(FragmentNavigator
                        .PageRoute.HomePage.getPathRegex())) {
            // Reports the current offset and height once, so the parent is in step before any
            // scroll event arrives.
            scrollCallback.onScrollChanged(scrollView.getScrollY(), scrollView.getHeight());
            scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        }
        // Runs on every resume, whether or not scroll reporting was turned on.
        refresh();
    }

    /**
     * Passed to HomeAdapter as its tab selection callback and delegates to selectHomeTab.
     */
    private void selectTab() {
        selectHomeTab();
    }

    /**
     * Selects the tab at index 3 of the parent ExploreFragment's tabLayout. The cast requires the
     * parent to be an ExploreFragment.
     */
    private void selectHomeTab() {
        ((ExploreFragment) getParentFragment()).tabLayout.getTabAt(3)
                .select();
    }

    /**
     * Shows the spinner and requests the page's controls. On success the cache is refilled, then
     * either the list is drawn directly or loadSection(0) first fetches the personalised
     * collections. On failure a retry sheet appears.
     */
    private void loadPage() {
        loadingView.setVisibility(View.VISIBLE);
        AgwApi.getHomepageControls(pageId, new BaseCallbackAgw<Page.Data.Model>() {

            @Override
            public void onSuccess(Page.Data.Model model) {
                // The new controls replace the cached ones before anything reads them, so the
                // section callbacks below fill this fresh list.
                ContentCache.getInstance().setControls(model.getControls());
                ContentCache.getInstance().scheduleNextRequest();
                // The labelled break leaves the whole if block at the first control named
                // "LiveCollection", whose contents become the cache's recent content. Later
                // matches are ignored, and nothing changes when no control matches.
                searchLiveCollection:
                if (ContentCache.getInstance().getControls() != null &&
                        !ContentCache.getInstance().getControls().isEmpty()) {
                    for (Page.Data.Model.Control control : ContentCache.getInstance().getControls()) {
                        if ("LiveCollection".equals(control.getIxName())) {
                            ContentCache.getInstance().setRecentContent(control.getContents());
                            break searchLiveCollection;
                        }
                    }
                }
                // A user whose isOK is false gets the plain controls. Otherwise loadSection(0)
                // runs the collection requests, and it draws at once if the collection count is
                // zero.
                if (!SessionManager2.getInstance().getUser().isOK())
                    showControls(ContentCache.getInstance().getControls());
                else {
                    loadSection(0);
                }
            }

            @Override
            public void onFailure(BaseResponseAgw error) {
                // The spinner is hidden before the sheet appears, so the sheet is not shown over a
                // loading state.
                loadingView.setVisibility(View.GONE);
                CustomBottomSheetDialogFragment dialog =
                        new CustomBottomSheetDialogFragment()
                                .setMessage(error.getMessage())
                                .setPositiveButton(App.getInstance()
                                                .getLocalizedResources()
                                                .getString(R.string.dialogButtonRetry),
                                        this::onRetry)
                                .setNegativeButton(App.getInstance()
                                        .getLocalizedResources()
                                        .getString(R.string.dialogButtonCancel), this::onCancel);
                dialog.showSheet(getBaseActivity().getSupportFragmentManager());
            }

            // Retry starts the whole request again and shows the spinner again.
            private void onRetry(View view) {
                loadPage();
            }

            // isAdded guards the pop, because the sheet can outlive this fragment;
            // getParentFragmentManager throws IllegalStateException on a detached fragment.
            private void onCancel(View view) {
                if (isAdded())
                    getBaseActivity().popFragmentByTag(getParentFragmentManager(),
                            getTag());
            }
        });
    }

    /**
     * Zero collections means nothing personal to fetch, so the cached controls are drawn straight
     * away. Otherwise the spinner is shown and the id picks what to fetch; showControls hides the
     * spinner after layout.
     */
    private void loadSection(int id) {
        if (ContentCache.getInstance().getCollectionCount() == 0)
            showControls(ContentCache.getInstance().getControls());
        else {
            loadingView.setVisibility(View.VISIBLE);
            switch (id) {
                case 0:
                    // pending collection requests; controls are shown once the last one finishes
                    final int[] requests = {ContentCache.getInstance().getCollectionCount()};
                    if (ContentCache.getInstance().isFavoriteCollection()) {
                        AgwApi.getFavorites(1, 20,
                                new BaseCallbackAgw<AgwContentResponse>() {
                                    @Override
                                    public void onSuccess(AgwContentResponse agwContentResponse) {
                                        // The favorites response is stored first, then copied into
                                        // the first "FavoriteCollectionMobile" control as a list.
                                        ContentCache.getInstance().setContentById(agwContentResponse.getContents());
                                        if (ContentCache.getInstance().getControls() != null &&
                                                !ContentCache.getInstance().getControls().isEmpty()) {
                                            for (Page.Data.Model.Control control : ContentCache
                                                    .getInstance()
                                                    .getControls()) {
                                                if ("FavoriteCollectionMobile".equals(control.getIxName())) {
                                                    control.setContents(ContentCache.getInstance()
                                                            .getContentByIdAsList());
                                                    break;
                                                }
                                            }
                                            requests[0]--;
                                            if (requests[0] == 0)
                                                showControls(ContentCache.getInstance().getControls());
                                        } else {
                                            requests[0]--;
                                            if (requests[0] == 0)
                                                loadPage();
                                        }
                                    }

                                    @Override
                                    public void onFailure(BaseResponseAgw error) {
                                        // A failed request still counts down, so one error does
                                        // not stop the others from drawing the list; the control
                                        // keeps its previous contents.
                                        requests[0]--;
                                        if (requests[0] == 0)
                                            showControls(ContentCache.getInstance().getControls());
                                    }
                                });
                    }
                    if (ContentCache.getInstance().isRentList()) {
                        AgwApi.getRent(new BaseCallbackAgw<Rent>() {
                            @Override
                            public void onSuccess(Rent rent) {
                                // Rent results go to the cache's secondary content and then into
                                // the first "RentList" control.
                                ContentCache.getInstance().setSecondaryContentById(rent.getRents());
                                if (ContentCache.getInstance().getControls() != null &&
                                        !ContentCache.getInstance().getControls().isEmpty()) {
                                    for (Page.Data.Model.Control control : ContentCache.getInstance().getControls()) {
                                        if ("RentList".equals(control.getIxName())) {
                                            control.setContents(ContentCache.getInstance()
                                                    .getSecondaryContentAsList());
                                            break;
                                        }
                                    }
                                    requests[0]--;
                                    if (requests[0] == 0)
                                        showControls(ContentCache.getInstance().getControls());
                                } else {
                                    requests[0]--;
                                    if (requests[0] == 0)
                                        loadPage();
                                }
                            }

                            @Override
                            public void onFailure(BaseResponseAgw error) {
                                requests[0]--;
                                if (requests[0] == 0) {
                                    showControls(ContentCache.getInstance().getControls());
                                }
                            }
                        });
                    }
                    // Without a profile the history request cannot be made, so its share of the
                    // counter is taken off at once. For example, with a count of 1 and only this
                    // collection enabled, the list is drawn immediately.
                    if (ContentCache.getInstance().isRemainingCollection()
                            && SessionManager2.getInstance().getProfile() == null) {
                        requests[0]--;
                        if (requests[0] == 0)
                            showControls(ContentCache.getInstance().getControls());
                    } else if (ContentCache.getInstance().isRemainingCollection()) {
                        // Requests the first 12 history entries (skip 0) with title, landscape
                        // image and image CDN fields, keyed by the user id and the current profile
                        // id.
                        new UserWidget.Builder()
                                .setPlatform(SessionManager2.getInstance().getPlatform())
                                .setLimit(12)
                                .setSkip(0)
                                .setSelect(new UserWidget.Select.Builder()
                                        .selectTitle()
                                        .selectLandscapeImage()
                                        .selectImageCdn()
                                        .build())
                                .build()
                                .getUserHistoryWidget(SessionManager2.getInstance().getUser().getUserID(),
                                        SessionManager2.getInstance().getProfile().getId(),
                                        new lorravia.userhistory.connection.callback.Callback() {
                                            @Override
                                            public void onError(Response response) {
                                                // An error counts down like a failure of the other
                                                // two requests, so the list is still drawn when this
                                                // is the last one.
                                                requests[0]--;
                                                if (requests[0] == 0)
                                                    showControls(ContentCache.getInstance().getControls());
                                            }

                                            @Override
                                            public void onSuccess(String response) {
                                                // The JSON string is parsed with Gson into Histories
                                                // and cached, and its items then become the contents
                                                // of the first "RemainingCollectionMobile" control.
                                                ContentCache.getInstance().setHistories(new Gson()
                                                        .fromJson(response, Histories.class));
                                                if (ContentCache.getInstance().getControls() != null &&
                                                        !ContentCache.getInstance().getControls().isEmpty()) {
                                                    for (Page.Data.Model.Control control : ContentCache.getInstance().getControls()) {
                                                        if ("RemainingCollectionMobile".equals(control.getIxName())) {
                                                            control.setContents(ContentCache.getInstance()
                                                                    .getHistories()
                                                                    .getHistoryItems());
                                                            break;
                                                        }
                                                    }
                                                    requests[0]--;
                                                    if (requests[0] == 0)
                                                        showControls(ContentCache.getInstance().getControls());
                                                } else {
                                                    requests[0]--;
                                                    if (requests[0] == 0)
                                                        loadPage();
                                                }
                                            }
                                        });
                    }
                    break;
                // Section ids come from refresh(). Id 1 reloads favorites, id 2 the rent list and
                // id 4 the remaining collection, each showing controls when its single request
                // ends, or at once when there is nothing to fetch. Id 3 shows the cached controls
                // as they are.
                case 1:
                    // Unlike case 0 there is no counter; the single response draws the list, and a
                    // failure draws the controls unchanged.
                    if (ContentCache.getInstance().isFavoriteCollection()) {
                        AgwApi.getFavorites(1, 20,
                                new BaseCallbackAgw<AgwContentResponse>() {
                                    @Override
                                    public void onSuccess(AgwContentResponse agwContentResponse) {
                                        ContentCache.getInstance().setContentById(agwContentResponse.getContents());
                                        if (ContentCache.getInstance().getControls() != null &&
                                                !ContentCache.getInstance().getControls().isEmpty()) {
                                            for (Page.Data.Model.Control control : ContentCache.getInstance()
                                                    .getControls()) {
                                                if ("FavoriteCollectionMobile".equals(control.getIxName())) {
                                                    control.setContents(ContentCache.getInstance()
                                                            .getContentByIdAsList());
                                                    break;
                                                }
                                            }
                                            showControls(ContentCache.getInstance().getControls());
                                        } else {
                                            loadPage();
                                        }
                                    }

                                    @Override
                                    public void onFailure(BaseResponseAgw error) {
                                        showControls(ContentCache.getInstance().getControls());
                                    }
                                });
                    } else {
                        showControls(ContentCache.getInstance().getControls());
                    }
                    break;
                case 2:
                    // Same single-request pattern as id 1, for the rent list and the "RentList"
                    // control.
                    if (ContentCache.getInstance().isRentList()) {

                        AgwApi.getRent(new BaseCallbackAgw<Rent>() {
                            @Override
                            public void onSuccess(Rent rent) {
                                ContentCache.getInstance().setSecondaryContentById(rent.getRents());
                                if (ContentCache.getInstance().getControls() != null &&
                                        !ContentCache.getInstance().getControls().isEmpty()) {
                                    for (Page.Data.Model.Control control : ContentCache.getInstance().getControls()) {
                                        if ("RentList".equals(control.getIxName())) {
                                            control.setContents(ContentCache.getInstance()
                                                    .getSecondaryContentAsList());
                                            break;
                                        }
                                    }
                                    showControls(ContentCache.getInstance().getControls());
                                } else {
                                    loadPage();
                                }
                            }

                            @Override
                            public void onFailure(BaseResponseAgw error) {
                                showControls(ContentCache.getInstance().getControls());
                            }
                        });
                    } else {
                        showControls(ContentCache.getInstance().getControls());
                    }
                    break;
                case 3:
                    showControls(ContentCache.getInstance().getControls());
                    break;
                case 4:
                    // The profile check comes before the request because the history call needs
                    // the profile id. With no profile, or when the collection is disabled, the
                    // cached controls are drawn unchanged.
                    if (ContentCache.getInstance().isRemainingCollection()
                            && SessionManager2.getInstance().getProfile() != null) {
                        new UserWidget.Builder()
                                .setPlatform(SessionManager2.getInstance().getPlatform())
                                .setLimit(12)
                                .setSkip(0)
                                .setSelect(new UserWidget.Select.Builder()
                                        .selectTitle()
                                        .selectLandscapeImage()
                                        .selectImageCdn()
                                        .build())
                                .build()
                                .getUserHistoryWidget(SessionManager2.getInstance().getUser().getUserID(),
                                        SessionManager2.getInstance().getProfile().getId(),
                                        new lorravia.userhistory.connection.callback.Callback() {
                                            @Override
                                            public void onError(Response response) {
                                                showControls(ContentCache.getInstance().getControls());
                                            }

                                            @Override
                                            public void onSuccess(String response) {
                                                ContentCache.getInstance().setHistories(new Gson()
                                                        .fromJson(response, Histories.class));
                                                if (ContentCache.getInstance().getControls() != null &&
                                                        !ContentCache.getInstance().getControls().isEmpty()) {
                                                    for (Page.Data.Model.Control control : ContentCache.getInstance().getControls()) {
                                                        if ("RemainingCollectionMobile".equals(control.getIxName())) {
                                                            control.setContents(ContentCache.getInstance()
                                                                    .getHistories()
                                                                    .getHistoryItems());
                                                            break;
                                                        }
                                                    }
                                                    // Drawn as soon as this one history response has
                                                    // filled its control.
                                                    showControls(ContentCache.getInstance().getControls());
                                                } else {
                                                    loadPage();
                                                }
                                            }
                                        });
                    } else {
                        showControls(ContentCache.getInstance().getControls());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Puts both values under the keys that onCreate reads; pageUrl is stored without the slash
     * that onCreate adds.
     */
    public static HomeFragment2 newInstance(final String pageId, final String pageUrl) {
        Bundle arguments = new Bundle();
        arguments.putString("pageId", pageId);
        arguments.putString("pageUrl", pageUrl);
        HomeFragment2 fragment = new HomeFragment2();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * A non-empty list gets a new adapter, which receives the spinner and the tab selection
     * callback. A null or empty list triggers loadPage, which fetches controls from the server.
     */
    private void showControls(ArrayList<Page.Data.Model.Control> controls) {
        if (controls != null && !controls.isEmpty()) {
            adapter = new HomeAdapter(getBaseActivity(), controls, loadingView, this::selectTab);
            adapter.setPageUrl(pageUrl);
            adapter.setPageId(pageId);
            // Nested scrolling is turned off so the enclosing NestedScrollView does the scrolling,
            // and its scroll changes are the ones reported to the parent.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setLayoutManager(new NoPredictiveAnimationsLinearLayoutManager(getBaseActivity(),
                    LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);
            // The listener removes itself on the first layout pass, so the spinner is hidden once,
            // after the new adapter's rows are laid out rather than when the adapter is set.
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            loadingView.setVisibility(
                                    View.GONE);
                        }
                    });
        } else {
            loadPage();
        }
    }

    /**
     * A valid cache with neither the home nor the page flag set reloads at most one section,
     * chosen by the first flag in this order: content 0, details 1, history 2, epg 3, rating 4.
     * For example, with both the content and rating flags set, only section 0 runs. An expired
     * cache, or either of those two flags, leads to a full loadPage.
     */
    public void refresh() {
        if (!ContentCache.getInstance().isCacheExpired() &&
                !ContentCache.getInstance().isHomeRequested() &&
                !ContentCache.getInstance().isPageRequested()) {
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
        } else {
            loadPage();
        }
        // Flags are cleared right after the choice, while any requests are still running, so the
        // next refresh does not repeat the same section unless a flag is set again.
        ContentCache.getInstance().resetFlags();
        // This uses the same config check that created the banner, so notificationBanner exists
        // whenever loadUserNotifications refreshes it. A user whose isOK is false gets no
        // notification fetch.
        if (SessionManager2.getInstance().getUser().isOK()
                && SessionManager2.getInstance().getConfig().isShowHomePageNotification()) {
            loadUserNotifications();
        }
    }

    /**
     * Fetches the user and then has the banner re-evaluate its notifications; the returned User
     * object is not read here.
     */
    private void loadUserNotifications() {
        AgwApi.getUser(new BaseCallbackAgw<User>() {
            @Override
            public void onSuccess(User data) {
                notificationBanner.refresh();
            }

            @Override
            public void onFailure(BaseResponseAgw error) {
                CustomBottomSheetDialogFragment dialog =
                        new CustomBottomSheetDialogFragment()
                                .setMessage(error.getMessage())
                                .setPositiveButton(App.getInstance()
                                                .getLocalizedResources()
                                                .getString(R.string.dialogButtonRetry),
                                        this::onRetry)
                                .setNegativeButton(App.getInstance()
                                                .getLocalizedResources()
                                                .getString(R.string.dialogButtonCancel),
                                        this::dismissDialog);
                // For the "ERROR.NO_CONNECTION" code, the server message is replaced by the
                // check-connection text and a third button offers offline mode. Other errors keep
                // only retry and cancel.
                if ("ERROR.NO_CONNECTION".equals(error.getCode())) {
                    dialog.setMessage(App.getInstance()
                                    .getLocalizedResources()
                                    .getString(R.string.errorCheckConnection))
                            .setNeutralButton(App.getInstance()
                                    .getLocalizedResources()
                                    .getString(R.string.offlineMode), this::onOfflineMode);
                }
                dialog.showSheet(getBaseActivity().getSupportFragmentManager());
            }

            // Retry repeats only the user request, not the page load.
            private void onRetry(View view) {
                loadUserNotifications();
            }

            private void dismissDialog(View view) {

            }

            // Hands the host activity to AppRouter to open offline mode.
            private void onOfflineMode(View view) {
                AppRouter.getInstance().openOfflineMode(getBaseActivity());
            }
        });
    }

    /**
     * Called by the ViewTreeObserver on each scroll change while the listener is attached. Both
     * places that attach it first check that scrollCallback is not null.
     */
    private void updateScrollPosition() {
        scrollCallback.onScrollChanged(
                scrollView.getScrollY(), scrollView.getHeight());
    }
}
