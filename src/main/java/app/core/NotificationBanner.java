/*
 * Shows one swipe-dismissible banner card at a time inside a CoordinatorLayout, choosing from an
 * ordered list of notification types. refresh rebuilds the pending queue: a type is queued when
 * its repeat period has passed since its last dismissal and the session user's state matches it,
 * and the queue head is then rendered. Swiping the card away records the start of today as the
 * dismissal time, persists the map, drops the head, and shows the next type or hides the
 * container. The listener hears renders, dismissals and drags that ended without settling.
 */
package app.core;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import managers.SessionManager2;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.enums.CancelledByType;
import com.ixrerel.blu.android.enums.NotificationType;
import com.ixrerel.blu.android.enums.PaymentType;
import com.ixrerel.blu.android.enums.SPeriodType;
import com.ixrerel.blu.android.enums.SStatusType;
import com.ixrerel.blu.android.retrofit.model.PriceDiscount;
import com.ixrerel.blu.android.retrofitagw.model.User;
import com.ixrerel.blu.android.utils.DateUtils;
import com.ixrerel.blu.android.views.CustomCardView;
import com.google.android.material.behavior.SwipeDismissBehavior;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class NotificationBanner {
    private CoordinatorLayout container;
    /**
     * Sum of drag-state values seen since the last touch down inside the card; with the library's
     * constants (idle 0, dragging 1, settling 2) a bare drag leaves 1 and a drag plus settle
     * leaves 3.
     */
    private int dragState = 0;
    private CustomCardView bannerView;
    /**
     * Candidate types in constructor order; queue order follows it, so earlier types show first.
     */
    private List<NotificationType> types;
    /**
     * Types due now; index 0 is the one on screen.
     */
    private List<NotificationType> pending;
    /**
     * Type key to the start-of-day millis of its last dismissal, loaded from and saved back to
     * SessionManager2.
     */
    private Map<String, Long> lastShown;
    /**
     * Window before a user-cancelled subscription's end date in which that banner may appear,
     * 2,592,000 seconds.
     */
    private long displayPeriodSeconds = 30 * 24 * 60 * 60; // 30 days
    private Listener listener;

    public interface Listener {
        void onShown(NotificationType type);
        void onDismissed(NotificationType type);
        void onSwiped(NotificationType type);
    }
    /**
     * Builds and attaches the card and its swipe behavior but shows nothing until refresh is
     * called; set the listener first to receive the first onShown.
     */
    public NotificationBanner(CoordinatorLayout container, NotificationType... types) {
        this.container = container;
        this.pending = new LinkedList<>();
        this.types = new LinkedList<>(Arrays.asList(types));
        this.lastShown = new HashMap<>();
        createBanner();
        setupSwipe();
    }

    private void setupSwipe() {
        final SwipeDismissBehavior<CustomCardView> swipe = new SwipeHandler();
        swipe.setSwipeDirection(SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START);
        swipe.setListener(new SwipeDismissBehavior.OnDismissListener() {
            @Override
            public void onDismiss(View view) {
                // The head is read before removal; storing the start of today rather than the
                // current time makes the repeat period count from the start of the day.
                lastShown.put(pending.get(0).getType(), DateUtils.startOfTodayMillis());
                saveShownTimes();
                if(listener != null){
                    listener.onDismissed(pending.get(0));
                }
                pending.remove(0);
                if (pending.size() == 0) {
                    container.setVisibility(View.GONE);
                } else {
                    showCurrent();
                    // The behavior has moved and faded the card while dismissing it, so its
                    // margins are set to zero and its alpha back to full before the next banner
                    // uses the same card.
                    CoordinatorLayout.LayoutParams params = ((CoordinatorLayout.LayoutParams) view.getLayoutParams());
                    params.setMargins(0, 0, 0, 0);
                    view.setLayoutParams(params);
                    bannerView.setAlpha(1.0f);
                }
            }

            @Override
            public void onDragStateChanged(int state) {
                switch (state) {
                    case SwipeDismissBehavior.STATE_DRAGGING:
                    case SwipeDismissBehavior.STATE_SETTLING:
                        dragState += state;
                        break;
                    case SwipeDismissBehavior.STATE_IDLE:
                        // only a drag without settling happened since the last touch down
                        if(dragState == SwipeDismissBehavior.STATE_DRAGGING && listener != null){
                            listener.onSwiped(pending.get(0));
                        }
                        break;
                }
            }
        });
        // Attaching the behavior through the card's CoordinatorLayout params is what makes it
        // swipeable, so createBanner must run first for bannerView to exist.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bannerView.getLayoutParams();
        layoutParams.setBehavior(swipe);
    }

    private void createBanner() {
        // One card is reused for every type; only its texts, colours and icon change.
        bannerView = new CustomCardView(container.getContext());
        ViewGroup.MarginLayoutParams layoutParams = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMarginEnd(App.getInstance().dpToPx(App.getInstance().pxToDp(R.dimen.margin16)));
        layoutParams.setMarginStart(App.getInstance().dpToPx(App.getInstance().pxToDp(R.dimen.margin16)));
        bannerView.setLayoutParams(layoutParams);
        container.addView(bannerView);
    }

    /**
     * Rebuilds the queue from scratch: the persisted dismissal map replaces the in-memory one,
     * then each candidate goes to queueIfDue if it was never dismissed or its period has elapsed.
     */
    private void loadPending() {
        pending.clear();
        lastShown.clear();
        lastShown = SessionManager2.getInstance().getNotificationShownTimes();
        for (NotificationType type : types) {
            if (lastShown.containsKey(type.getType())) {
                long todayStart = DateUtils.startOfTodayMillis();
                // Due when last dismissal plus the period is at or before today's start; with a
                // one-day period, a banner dismissed today is due again at the start of tomorrow,
                // where the two sides are equal.
                if (lastShown.get(type.getType()) + type.getPeriodTimeInMillis() <= todayStart) {
                    queueIfDue(type);
                }
            } else {
                queueIfDue(type);
            }
        }
    }

    /**
     * Renders the queue head into the card and shows the container, or hides the container when
     * the queue is empty.
     */
    private void showCurrent() {
        if (pending.size() > 0) {
            switch (pending.get(0)) {
                case ACCOUNT_EXPIRE_SUSPEND:
                    bannerView.setTitleText(App.getInstance().getLocalizedResources().getString(pending.get(0).getTitleRes()));
                    // Both account cases pass the user's suspend or end date, formatted as a
                    // dotted date, as the body string's argument.
                    bannerView.setBodyText(App.getInstance().getLocalizedResources().getString(pending.get(0).getBodyRes(), DateUtils.formatDotDate(SessionManager2.getInstance().getUser().getSubscriptionSuspendDate())));
                    break;
                case ACCOUNT_CANCEL_BY_USER:
                    bannerView.setTitleText(App.getInstance().getLocalizedResources().getString(pending.get(0).getTitleRes()));
                    bannerView.setBodyText(App.getInstance().getLocalizedResources().getString(pending.get(0).getBodyRes(), DateUtils.formatDotDate(SessionManager2.getInstance().getUser().getSubscriptionEndDate())));
                    break;
                case UPGRADE_YEARLY:
                    // Title: with no variants list, the plain discount; with a non-empty list and
                    // an A/B variant set, the description of the last variant whose name matches;
                    // if still null, the plain discount. Example: variants A and B with user
                    // variant B gives B's description, user variant C gives the plain discount.
                    String upgradeTitle = null;
                    if(SessionManager2.getInstance().getConfig().getPriceDiscountVariants() == null){
                        upgradeTitle = SessionManager2.getInstance().getConfig().getPriceDiscount();
                    }
                    if(SessionManager2.getInstance().getConfig().getPriceDiscountVariants() != null && !SessionManager2.getInstance().getConfig().getPriceDiscountVariants().isEmpty() && SessionManager2.getInstance().getAbVariant() != null){
                        for (PriceDiscount variant : SessionManager2.getInstance().getConfig().getPriceDiscountVariants()) {
                            if(variant.getAbVariantName().equals(SessionManager2.getInstance().getAbVariant())){
                                upgradeTitle = variant.getPercentageDescription();
                            }
                        }
                    }
                    if(upgradeTitle == null){
                        upgradeTitle = SessionManager2.getInstance().getConfig().getPriceDiscount();
                    }
                    bannerView.setTitleText(upgradeTitle);
                    bannerView.setBodyText(App.getInstance().getLocalizedResources().getString(pending.get(0).getBodyRes()));
                    break;
                default:
                    bannerView.setTitleText(App.getInstance().getLocalizedResources().getString(pending.get(0).getTitleRes()));
                    bannerView.setBodyText(App.getInstance().getLocalizedResources().getString(pending.get(0).getBodyRes()));
                    break;
            }
            // Background, end icon and text colour come from the type itself in every case.
            bannerView.setViewBackgroundColor(pending.get(0).getBackgroundRes());
            bannerView.setVisibleEndIcon(pending.get(0).isVisibleIcon());
            bannerView.setTextColor(pending.get(0).getTextColorRes());
            container.setVisibility(View.VISIBLE);
            if(listener != null){
                // onShown fires on each render, including after each dismissal that leaves items
                // queued.
                listener.onShown(pending.get(0));
            }
        } else {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Queues the type only when the session user is OK and the user's state matches that type;
     * types not listed in the switch are never queued.
     */
    private void queueIfDue(NotificationType type) {
        User user = SessionManager2.getInstance().getUser();
        if (user.isOK()) {
            switch (type) {
                case ACCOUNT_EXPIRE_SUSPEND:
                    if (user.subscriptionStatusIs(SStatusType.SUSPENDED) || user.subscriptionStatusIs(SStatusType.EXPIRED)) {
                        pending.add(type);
                    }
                    break;
                case ACCOUNT_CANCEL_BY_USER:
                    // An empty end date leaves this type out before any parsing.
                    if(TextUtils.isEmpty(SessionManager2.getInstance().getUser().getSubscriptionEndDate())){
                        return;
                    }
                    // True once today's start is later than the end date minus 30 days. Example:
                    // an end date 10 days away gives true, one 40 days away gives false, and a
                    // past end date gives true.
                    Boolean showBanner = DateUtils.startOfTodayMillis() > DateUtils.parseWithPattern(
                            SessionManager2.getInstance().getUser().getSubscriptionEndDate(),
                            "yyyy-MM-dd'T'HH:mm:ss.sss'Z'"
                    ).getTime() - (displayPeriodSeconds*1000);
                    if (user.subscriptionStatusIs(SStatusType.CANCELLED) && user.cancelledByIs(CancelledByType.USER) && user.isAllowed() && showBanner) {
                        pending.add(type);
                    }
                    break;
                case ACCOUNT_CANCEL_BY_SYSTEM:
                    if (user.subscriptionStatusIs(SStatusType.CANCELLED) && user.cancelledByIs(CancelledByType.SYSTEM)) {
                        pending.add(type);
                    }
                    break;
                case PREORDER:
                    if (user.isWaitingOrder()) {
                        pending.add(type);
                    }
                    break;
                case VERIFY_EMAIL:
                    if (user.isWaitingEmailApproval()) {
                        pending.add(type);
                    }
                    break;
                case UPGRADE_YEARLY:
                    // Queued when the config shows the yearly upgrade and the user has no
                    // subscription, or the user has payment type CC on a monthly period, or the
                    // subscription is cancelled; the last two ignore the config flag.
                    if((SessionManager2.getInstance().getConfig().isUpgradeYearlyVisible() && user.subscriptionStatusIs(SStatusType.NONE)) || (user.paymentTypeIs(PaymentType.CC) && user.subscriptionPeriodIs(SPeriodType.MONTHLY)) || user.subscriptionStatusIs(SStatusType.CANCELLED)){
                        pending.add(type);
                    }
                    break;
            }
        }
    }

    /**
     * Reads user and config state at call time, so call it again after that state changes to bring
     * the banner up to date.
     */
    public void refresh() {
        loadPending();
        showCurrent();
    }

    private void saveShownTimes() {
        // Writes the whole in-memory map back, so the session holds every recorded dismissal time.
        SessionManager2.getInstance().setNotificationShownTimes(lastShown);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Zeroes dragState on each touch down inside the card so the drag-state sum covers a single
     * gesture; interception itself is left to the parent behavior.
     */
    private class SwipeHandler extends SwipeDismissBehavior<CustomCardView> {

        @Override
        public boolean onInterceptTouchEvent(CoordinatorLayout parent, @NonNull CustomCardView child, MotionEvent event) {
            boolean dismiss = false;

            if (parent.isPointInChildBounds(child, (int) event.getX(), (int) event.getY())) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        dragState = SwipeDismissBehavior.STATE_IDLE;
                }
            }

            dismiss = super.onInterceptTouchEvent(parent, child, event);
            return dismiss;
        }
    }
}
