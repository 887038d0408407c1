/*
 * Runs the app's main screen, where picking a bottom navigation item swaps a fragment into the
 * shared fragment container; it also manages a Cast button, a loading overlay and several popups.
 * onCreate wires the navigation listeners and then either hands routing to the deep link manager
 * or selects the item for pendingPage. navigateTo and the reselect listener also set pendingPage;
 * onNavigationItemSelected passes it to the chosen fragment and then clears it. onResume
 * re-attaches the cast state listener and runs the multi-screen onboarding, content onboarding and
 * timed bottom-sheet popup checks, each gated by session and config flags read from
 * SessionManager2. Cast setup runs once in onCreate and leaves castContext null when the feature
 * or its module is unavailable, so every cast call first checks it.
 */
package com.ixrerel.blu.android;

import app.features.AppFeature;
import app.features.FeatureAvailability;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.ViewCompat;
import androidx.mediarouter.app.MediaRouteButton;

import lorravia.userhistory.connection.callback.Callback;
import lorravia.userhistory.connection.response.Response;
import lorravia.userhistory.model.delivery.UserHistory;

import app.core.ContentCache;
import app.core.LocaleHelper;

import com.bumptech.glide.Glide;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.interfaces.FragmentNavigator;
import com.ixrerel.blu.android.managers.deeplink.DeepLinkManager;
import com.ixrerel.blu.android.models.FamilyMember;
import com.ixrerel.blu.android.models.userhistory.History;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.model.AgwPopUpItem;
import com.ixrerel.blu.android.retrofitagw.model.AgwPopUpResponse;
import com.ixrerel.blu.android.retrofitagw.model.ContentAgw;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
import com.ixrerel.blu.android.utils.DateUtils;
import com.ixrerel.blu.android.utils.UiHelper;
import com.ixrerel.blu.android.views.LoadingView;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import com.google.android.gms.dynamite.DynamiteModule;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.api.AgwApi;
import app.base.BaseActivity;

import app.widget.PosterDialog;

import app.ui.ContentOnboardingSheet;
import app.ui.ContentOnboardingDialog;
import app.ui.MyListFragment;
import app.ui.LandingFragment;
import app.ui.AccountMenuFragment;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;
import app.ui.ExploreFragment;
import app.ui.LiveTvFragment;
import app.ui.SearchFragment;
import app.ui.MultiScreenOnboardingFragment;

import managers.SessionManager2;

/**
 * Activity that owns the bottom navigation bar and acts as the FragmentNavigator that other
 * screens call to switch pages.
 */
public class MainActivity extends BaseActivity implements FragmentNavigator
{
    /**
     * Page that the next handled navigation selection opens. It starts as HomePage so the first
     * selection in onCreate opens it, and each handled selection sets it to null. This means
     * ExploreFragment and MyListFragment can receive null when the user taps a tab directly.
     */
    private FragmentNavigator.PageRoute pendingPage = FragmentNavigator.PageRoute.HomePage;
    /**
     * True from the first back press on the explore tab until resetExitPending runs 2000 ms later;
     * a second press in that window closes the app.
     */
    private boolean                                 exitPending;

    private BottomNavigationView                    bottomNavigation;
    private ViewGroup                               fragmentContainer;

    private CastContext castContext;
    private CastStateListener castStateListener;
    private IntroductoryOverlay introductoryOverlay;
    private MediaRouteButton                        castButton;

    private LoadingView                             loadingView;

    /**
     * Created on the first result of 1000 in onActivityResult and reused for later ones.
     */
    private PosterDialog                            posterDialog;

    /**
     * Profile captured once in onCreate; its image, short name and profile index decide how the
     * account tab icon is drawn.
     */
    private FamilyMember                            familyMember;
    /**
     * Colour strings indexed by the profile index in setProfileIconText; the index must fall
     * inside this array or the lookup throws.
     */
    private String[]                                adultColors;

    /**
     * Posted with a delay from onActivityResult, so by the time it runs the loading view is
     * already visible behind the poster.
     */
    private void showPoster()
    {
        this.posterDialog.show();
    }

    /**
     * A null route falls back to HomePage. Setting the selected item fires the item-selected
     * listener, which consumes pendingPage. If that item is already selected, the bar calls the
     * reselect listener instead; only the explore tab reacts there, so for other tabs pendingPage
     * stays set until the next handled selection.
     */
    @Override
    public void navigateTo(FragmentNavigator.PageRoute pageRoute)
    {
        pageRoute = pageRoute == null ? FragmentNavigator.PageRoute.HomePage : pageRoute;

        pendingPage = pageRoute;
        bottomNavigation.setSelectedItemId(pendingPage.getNavigationId());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result code of 1000 reacts; every other result just goes to the base class.
        if (resultCode == 1000)
        {
            // The loading view stays visible while the poster is open and is hidden again only by
            // the poster's close button through hideProgress.
            getLoadingView().setVisibility(View.VISIBLE);

            if (this.posterDialog == null)
            {
                this.posterDialog = new PosterDialog(this);
            }

            // The poster appears 750 ms after the loading view becomes visible.
            new Handler().postDelayed(this::showPoster, 750L);

            // The close button dismisses the poster and hides the loading view, pairing with the
            // setVisibility call above.
            this.posterDialog.findViewById(R.id.close_poster_button).setOnClickListener(v ->
            {
                posterDialog.dismiss();
                hideProgress();
            });
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back handling works in three steps. From any other tab, back jumps to explore. On
        // explore, the first press shows the exit snackbar and arms exitPending. A second press
        // within 2000 ms finishes the activity and ends the process with System.exit(0).
        if (exitPending && bottomNavigation.getSelectedItemId() == R.id.navigation_explore)
        {
            finish();
            System.exit(0);
        }
        else if (bottomNavigation.getSelectedItemId() == R.id.navigation_explore)
        {
            exitPending = true;
            // The snackbar is anchored on the fragment container, and its text comes from the
            // app's localized resources rather than the activity's own.
            Snackbar.make(findViewById(fragmentContainer.getId()), App.getInstance().getLocalizedResources().getString(R.string.toExitPress), Snackbar.LENGTH_SHORT).show();
            // After 2000 ms the flag is cleared, so a later press shows the snackbar again instead
            // of exiting.
            new Handler().postDelayed(this::resetExitPending, 2000);
        }
        else
        {
            bottomNavigation.setSelectedItemId(R.id.navigation_explore);
        }
    }

    private void resetExitPending()
    {
        exitPending = false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Loaded before any navigation selection, because selecting a tab redraws the account icon
        // from these colours.
        adultColors = getResources().getStringArray(R.array.colors_adult);
        familyMember = SessionManager2.getInstance().getProfile();

        // Runs before the views are looked up; it only stores the cast context and listener, and
        // the listener is attached later in onResume.
        this.initCastContext();

        fragmentContainer = findViewById(R.id.fragment_container);
        bottomNavigation = findViewById(R.id.bottom_navigation);
        castButton = findViewById(R.id.fb_cast);
        loadingView = findViewById(R.id.loading_view);

        // When the client region equals "mena", the search and live-TV items are removed, so the
        // bar cannot select those cases in onNavigationItemSelected.
        if ("mena".equals(SessionManager2.getInstance().getClientInfo().getRegion()))
        {
            bottomNavigation.getMenu().removeItem(R.id.navigation_search);
            bottomNavigation.getMenu().removeItem(R.id.navigation_canli_tv);
        }

        // A hidden bar still does the routing, because navigateTo and the deep link path select
        // its items programmatically.
        if (SessionManager2.getInstance().isBottomNavigationHidden())
            bottomNavigation.setVisibility(View.GONE);

        checkNotificationPermission();

        // The menu is captured once so the selection handler can find the account item and redraw
        // its icon on every tab change.
        Menu bottomNavigationMenu = bottomNavigation.getMenu();
        // The listener must be set before the first selection below; otherwise that selection
        // would show no fragment.
        bottomNavigation.setOnNavigationItemSelectedListener(item -> onNavigationItemSelected(bottomNavigationMenu, item));

        // A pending deep link takes priority over the default page; otherwise pendingPage, which
        // is still HomePage at this point, picks the first tab.
        if (DeepLinkManager.getInstance().hasDeepLink())
            DeepLinkManager.getInstance().route(this);
        else
            bottomNavigation.setSelectedItemId(pendingPage.getNavigationId());

        // Reselecting explore forces it back to HomePage, reusing the existing fragment when one
        // has a view. Reselecting any other tab does nothing.
        bottomNavigation.setOnNavigationItemReselectedListener(item ->
        {
            if (item.getItemId() == R.id.navigation_explore)
            {
                pendingPage = FragmentNavigator.PageRoute.HomePage;
                ExploreFragment fragment = (ExploreFragment) findFragmentByTagWithView(getSupportFragmentManager(), getString(R.string.toolbar_title_discover));
                if (fragment == null)
                {
                    fragment = ExploreFragment.newInstance(pendingPage);
                }
                else
                {
                    fragment.setInitialPage(pendingPage);
                }
                showOrAddFragment(getSupportFragmentManager(), fragment, R.id.fragment_container, getString(R.string.toolbar_title_discover));
                // Cleared the same way as after a normal selection, so a later plain tap passes no
                // page.
                pendingPage = null;
            }
        });
    }

    /**
     * Draws the account icon as text. It inflates the given layout detached from any parent, shows
     * the profile's short name instead of the avatar image, and tints the background with
     * adultColors at the profile index. It then renders the view to a bitmap and sets that bitmap
     * as the menu item icon.
     */
    private void setProfileIconText(MenuItem item, int layout)
    {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(layout, null);

        ImageView imageView = view.findViewById(R.id.avatarImageView);
        TextView textView = view.findViewById(R.id.member_short_name);
        RelativeLayout relativeLayout = view.findViewById(R.id.menuItemProfileMemberSelectedLyt);
        textView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);

        textView.setText(familyMember.getShortName());

        // Color.parseColor throws IllegalArgumentException if the colour string is not in a
        // recognised format.
        ViewCompat.setBackgroundTintList(relativeLayout, ColorStateList.valueOf(Color.parseColor(adultColors[familyMember.getProfileIndex()])));
        // A detached view is never measured or laid out by the framework, so it is given bounds
        // here before rendering. The size is derived from R.dimen.margin24 through pxToDp and then
        // dpToPx.
        view.layout(0, 0, App.getInstance().dpToPx(App.getInstance().pxToDp(R.dimen.margin24)), App.getInstance().dpToPx(App.getInstance().pxToDp(R.dimen.margin24)));

        Bitmap bitmap = UiHelper.viewToBitmap(view);
        item.setIcon(new BitmapDrawable(getResources(), bitmap));
        // Removing the bar's icon tint keeps the bitmap's own colours; otherwise the bar would
        // recolour the drawn icon.
        bottomNavigation.setItemIconTintList(null);
    }

    /**
     * Draws the account icon from an avatar image. It decodes the private file
     * "avatarImageThumbBlu", crops it to a circle, renders the inflated layout to a bitmap and
     * uses that bitmap as the icon.
     */
    private void setProfileIconImage(MenuItem item, int layout)
    {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(layout, null);
        ImageView imageView = view.findViewById(R.id.avatarImageView);

        try
        {
            final Bitmap bitmap = BitmapFactory.decodeStream(openFileInput("avatarImageThumbBlu"));
            imageView.setImageBitmap(UiHelper.makeCircularBitmap(bitmap));
            view.layout(0, 0, App.getInstance().dpToPx(App.getInstance().pxToDp( R.dimen.margin24)), App.getInstance().dpToPx(App.getInstance().pxToDp( R.dimen.margin24)));

            Bitmap viewBitmap = UiHelper.viewToBitmap(view);
            item.setIcon(new BitmapDrawable(getResources(), viewBitmap));
            bottomNavigation.setItemIconTintList(null);
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Removing the listener here, and adding it back in onResume, keeps cast state updates limited
     * to the time the activity is in the foreground.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if (this.castContext != null) {
            this.castContext.removeCastStateListener(this.castStateListener);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (this.castContext != null) {
            this.castContext.addCastStateListener(this.castStateListener);
            // The route button is set up again on each resume, but only when a cast context was
            // obtained.
            CastButtonFactory.setUpMediaRouteButton(this, this.castButton);
        }

        // These three checks run on every resume. Each one returns early or waits for a network
        // reply, so none of them blocks the resume.
        checkMultiScreenOnboarding();
        checkContentOnboarding();

        showHadiPopup();
    }

    @Override
    protected String getScreenName()
    {
        return "MainActivity";
    }

    /**
     * Also called by the poster's close button to end the loading state started in
     * onActivityResult.
     */
    @Override
    protected void hideProgress()
    {
        loadingView.setVisibility(View.GONE);
    }

    public LoadingView getLoadingView()
    {
        return loadingView;
    }

    /**
     * Offers content onboarding. It runs only when config enables content boarding, the user is
     * allowed, and no onboarding contents are stored in the session. It then fetches the
     * continue-watching list and, if that list is not empty, shows a sheet one second later.
     * Choosing from the sheet opens a dialog that receives the list and, when dismissed, completes
     * the onboarding.
     */
    private void checkContentOnboarding()
    {
        if (!SessionManager2.getInstance().getConfig().isContentBoarding() || !SessionManager2.getInstance().getUser().isAllowed() || SessionManager2.getInstance().getOnboardingContents() != null)
            return;

        AgwApi.getContinueWatching(new BaseCallbackAgw<ArrayList<ContentAgw>>()
        {
            @Override
            public void onSuccess(ArrayList<ContentAgw> response)
            {
                // An empty list shows nothing, so the check repeats on later resumes while the
                // gating conditions still hold.
                if (response.size() > 0)
                    new Handler().postDelayed(() -> showContentSheet(response), 1000);
            }

            @Override
            public void onFailure(BaseResponseAgw response)
            {

            }

            private void showContentSheet(ArrayList response)
            {
                ContentOnboardingSheet sheet = new ContentOnboardingSheet();
                sheet.setOnChooseListener(v -> openContentDialog(sheet, response, v));
                sheet.show(getSupportFragmentManager());
            }

            private void openContentDialog(ContentOnboardingSheet sheet, ArrayList response, View v)
            {
                // Dismissing with state loss allowed lets the sheet close even if the activity's
                // state has already been saved.
                sheet.dismissAllowingStateLoss();

                ContentOnboardingDialog dialog = new ContentOnboardingDialog();
                // Dismissing the dialog, however it happens, counts as completing the onboarding.
                dialog.setDismissListener(() -> onOnboardingCompleted());
                // The list is handed over from the dialog's ready callback rather than before
                // show, so the dialog applies it once it signals readiness.
                dialog.setReadyListener(() -> setDialogContent(dialog, response));

                dialog.show(getSupportFragmentManager());
            }

            private void onOnboardingCompleted()
            {
                // Marks the page as requested before routing home, and the snackbar confirms
                // completion on the fragment container.
                ContentCache.getInstance().markPageRequested();
                Snackbar.make(findViewById(R.id.fragment_container), App.getInstance().getLocalizedResources().getString(R.string.content_onboarding_completed), Snackbar.LENGTH_LONG).show();
                navigateTo(FragmentNavigator.PageRoute.HomePage);
            }

            private void setDialogContent(ContentOnboardingDialog dialog, ArrayList response)
            {
                dialog.setContent(response);
            }
        });
    }

    /**
     * Shows the multi-screen onboarding dialog at most once per condition set. It returns if a
     * fragment tagged with that class's simple name is already present, which stops repeated
     * resumes from stacking dialogs. It also returns if the onboarding was shown before, the user
     * is not allowed, or config disables it. Otherwise it fetches the user's history and shows the
     * dialog only when the parsed history has an item.
     */
    private void checkMultiScreenOnboarding()
    {
        if (getSupportFragmentManager().findFragmentByTag(MultiScreenOnboardingFragment.class.getSimpleName()) != null)
            return;

        if (SessionManager2.getInstance().isMultiScreenOnboardingShown() || !SessionManager2.getInstance().getUser().isAllowed() || !SessionManager2.getInstance().getConfig().isMultiScreenOnboarding())
            return;

        Callback historyCallback = new Callback()
        {
            @Override
            public void onSuccess(String body)
            {
                Gson gson = new Gson();
                // The raw response body is parsed with Gson into History; the dialog needs only
                // the presence of a history item.
                History history = gson.fromJson(body, History.class);
                if (history.getHistoryItem() != null)
                    MultiScreenOnboardingFragment.newInstance().showDialog(getSupportFragmentManager());
            }

            @Override
            public void onError(Response response)
            {
            }
        };

        // Queries history for the current user and profile, passing "last" as the content id
        // argument.
        UserHistory.getUserHistoryByContentId(SessionManager2.getInstance().getUser().getUserID(), SessionManager2.getInstance().getProfile().getId(), "last", historyCallback);
    }

    /**
     * Obtains the shared cast context only when Google services are available. A RuntimeException
     * from getSharedInstance is inspected, and the method returns quietly only when a
     * DynamiteModule.LoadingException appears somewhere in its cause chain; any other failure is
     * rethrown.
     */
    private void initCastContext()
    {
        if (!FeatureAvailability.getInstance().isAvailable(this, AppFeature.GOOGLE_SERVICES))
            return;

        try
        {
            this.castContext = CastContext.getSharedInstance(this);
            // The listener is created only after the context is obtained, so castContext and
            // castStateListener are either both set or both null.
            this.castStateListener = this::onCastStateChanged;
        }
        catch (RuntimeException e)
        {
            // Cast stays disabled when its dynamite module could not be loaded
            Throwable cause = e.getCause();
            // The loop walks every level of the cause chain, not just the direct cause, so a
            // loading failure wrapped several times is still found.
            while (cause != null)
            {
                if (cause instanceof DynamiteModule.LoadingException)
                {
                    return;
                }
                cause = cause.getCause();
            }
            throw e;
        }
    }

    /**
     * The button is hidden when no devices are available or the account tab is selected. In every
     * other state it is shown and the intro overlay is refreshed. For example, a device appearing
     * while on explore shows the button and queues the overlay, but the same event on the account
     * tab keeps it hidden.
     */
    private void onCastStateChanged(int state)
    {
        if (state == CastState.NO_DEVICES_AVAILABLE)
        {
            castButton.setVisibility(View.GONE);
        }
        else if (bottomNavigation.getSelectedItemId() == R.id.navigation_my_account)
        {
            castButton.setVisibility(View.GONE);
        }
        else
        {
            castButton.setVisibility(View.VISIBLE);
            this.dismissCastOverlay();
        }
    }

    /**
     * Removes any overlay currently showing, then queues a new one only if the Cast button is
     * visible. Posting defers showCastOverlay until after the current message, so the visibility
     * change has been processed before the overlay is anchored to the button.
     */
    private void dismissCastOverlay()
    {
        if (this.introductoryOverlay != null)
        {
            this.introductoryOverlay.remove();
        }

        if (this.castButton != null && this.castButton.getVisibility() == View.VISIBLE)
        {
            new Handler().post(this::showCastOverlay);
        }
    }

    /**
     * Registered as the overlay's dismiss listener, so the reference is dropped once the user
     * closes it.
     */
    private void clearCastOverlay()
    {
        this.introductoryOverlay = null;
    }

    /**
     * Builds the intro overlay anchored on the Cast button. setSingleTime makes the Cast library
     * show it only the first time, so later calls do not show it again.
     */
    private void showCastOverlay()
    {
        this.introductoryOverlay = new IntroductoryOverlay.Builder(this, castButton)
                .setTitleText(R.string.chromeCastIntroductoryOverlay)
                .setSingleTime()
                .setOverlayColor(R.color.brivolorColor)
                .setOnOverlayDismissedListener(this::clearCastOverlay)
                .build();

        this.introductoryOverlay.show();
    }

    /**
     * Decides whether to ask the user to enable notifications; it acts only while notifications
     * are disabled for the app. With no stored popup date, the popup shows at once. Otherwise it
     * builds a cutoff equal to now minus the configured interval in seconds and shows the popup
     * when the cutoff is after the stored date. For example, with an interval of 86400, a stored
     * date more than a day old shows the popup and one from a few hours ago does not.
     */
    private void checkNotificationPermission()
    {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);

        if (!notificationManagerCompat.areNotificationsEnabled())
        {
            String date = SessionManager2.getInstance().getLastNotificationPopupDate();

            if (!TextUtils.isEmpty(date))
            {
                int pushNotificationIntervalSecond = SessionManager2.getInstance().getConfig().getPushNotificationInterval();

                Date currentDate = new Date();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(currentDate);
                calendar.add(Calendar.SECOND, -pushNotificationIntervalSecond);

                Date oldDate = calendar.getTime();

                // This pattern and locale match the ones showPopUpDialog uses when storing the
                // date, so the stored value and the cutoff go through the same DateUtils.parseDay
                // parsing.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" + "Z", new Locale(LocaleHelper.getInstance().getLanguageCode()));
                String oldDateString = dateFormat.format(oldDate);

                Date tempDate = DateUtils.parseDay(date);
                Date oldTempDate = DateUtils.parseDay(oldDateString);

                // A stored date that fails to parse suppresses the popup. An interval of zero or
                // less also means it is never shown again once a date has been stored.
                if (tempDate != null)
                {
                    if (pushNotificationIntervalSecond > 0 && oldTempDate.after(tempDate))
                    {
                        showPopUpDialog(this, "notification");
                    }
                }
            }
            else
            {
                showPopUpDialog(this, "notification");
            }
        }
    }

    /**
     * Shows a popup whose text comes from the server. It builds a non-cancelable dialog from
     * dialog_pop_up and sizes it from the smaller screen side. It then fetches the popup items for
     * the configured page id and fills the view from each item whose view id matches viewId. The
     * dialog is shown only when the fetch succeeds and a matching item exists.
     */
    public void showPopUpDialog(BaseActivity activity, String viewId)
    {
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setCancelable(false);

        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_pop_up, null);

        ImageView iv_icon = view.findViewById(R.id.iv_dialog_pop_up_icon);
        TextView tv_header = view.findViewById(R.id.tv_dialog_pop_up_header);
        TextView tv_content = view.findViewById(R.id.tv_dialog_pop_up_content);
        Button bt_positive = view.findViewById(R.id.bt_dialog_pop_up_positive_button);
        Button bt_negative = view.findViewById(R.id.bt_dialog_pop_up_negative_button);

        int width, height, imageSize;
        // The width ratio is read from a string resource; a value that is not a number makes
        // parseFloat throw NumberFormatException.
        float multiplier = Float.parseFloat(App.getInstance().getString(R.string.dialogWidthRatio));

        // Both branches use the smaller screen side. For example, a 1080 by 2340 portrait screen
        // with a ratio of 0.8 gives a width of 864 and a height of 1080.
        if (getScreenWidth() > getScreenHeight())
        {
            width = (int) (getScreenHeight() * multiplier);
            height = getScreenHeight();
        }
        else
        {
            width = (int) (getScreenWidth() * multiplier);
            height = getScreenWidth();
        }

        // The icon is requested at half the smaller side; with the figures above, that is 540
        // pixels square.
        imageSize = (int) (height * 0.5);
        view.setMinimumWidth(width);

        AgwApi.getPopUp(SessionManager2.getInstance().getConfig().getPopupPageId(), new BaseCallbackAgw<AgwPopUpResponse>()
        {
            @Override
            public void onSuccess(AgwPopUpResponse response)
            {
                ArrayList<AgwPopUpItem> items = response.getMobilePopUpItems();

                // A null or empty item list shows nothing.
                if (items != null && !items.isEmpty())
                {
                    for (int i = 0; i < items.size(); i++)
                    {
                        AgwPopUpItem item = items.get(i);
                        if (item.getViewId().equals(viewId))
                        {
                            //ICON
                            if (item.getIconUrl().length() > 1)
                            {
                                iv_icon.setVisibility(View.VISIBLE);
                                Glide.with(App.getInstance())
                                        .load(SessionManager2.getInstance().getConfig().getServiceImageUrl() + String.format("/100/%sx%s/%s", imageSize, imageSize, item.getIconUrl()))
                                        .placeholder(R.drawable.placeholder_square).into(iv_icon);
                            }
                            else
                            {
                                iv_icon.setVisibility(View.GONE);
                            }

                            //HEADER
                            if (item.getHeader().length() > 1)
                            {
                                tv_header.setVisibility(View.VISIBLE);
                                tv_header.setText(item.getHeader());
                            }
                            else
                            {
                                tv_header.setVisibility(View.GONE);
                            }

                            //CONTENT
                            if (item.getContent().length() > 1)
                            {
                                tv_content.setVisibility(View.VISIBLE);
                                tv_content.setText(item.getContent());
                            }
                            else
                            {
                                tv_content.setVisibility(View.GONE);
                            }

                            //POSITIVE
                            if (item.getPositiveButton().length() > 1)
                            {
                                bt_positive.setVisibility(View.VISIBLE);
                                bt_positive.setText(item.getPositiveButton());
                            }
                            else
                            {
                                bt_positive.setVisibility(View.GONE);
                            }

                            //NEGATIVE
                            if (item.getNegativeButton().length() > 1)
                            {
                                bt_negative.setVisibility(View.VISIBLE);
                                bt_negative.setText(item.getNegativeButton());
                            }
                            else
                            {
                                bt_negative.setVisibility(View.GONE);
                            }

                            // The notification popup wires its buttons here and records the
                            // current time as the last popup date. The time is stored when the
                            // popup is shown, not when a button is tapped, and
                            // checkNotificationPermission compares against it on the next launch.
                            if (viewId.equals("notification"))
                            {
                                bt_negative.setOnClickListener(v -> dismissNotificationDialog(alertDialog, v));
                                bt_positive.setOnClickListener(v -> openAppSettings(activity, alertDialog, v));

                                Date currentDate = new Date();
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(currentDate);

                                Date newDate = calendar.getTime();

                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" + "Z", new Locale(LocaleHelper.getInstance().getLanguageCode()));
                                String date = dateFormat.format(newDate);

                                SessionManager2.getInstance().setLastNotificationPopupDate(date);
                            }
                            else if (viewId.equals("creditCardWarning"))
                            {
                                bt_positive.setOnClickListener(v -> dismissWarningDialog(alertDialog, v));
                            }

                            // The view is attached only after every field is filled.
                            alertDialog.setView(view);
                            alertDialog.show();
                            // The window width is applied after show, because show applies the
                            // dialog's own window size, which would replace any earlier setting.
                            // The height wraps the content.
                            alertDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                    }
                }
            }

            private void dismissNotificationDialog(AlertDialog alertDialog, View v)
            {
                alertDialog.dismiss();
            }

            private void dismissWarningDialog(AlertDialog alertDialog, View v)
            {
                alertDialog.dismiss();
            }

            @Override
            public void onFailure(BaseResponseAgw response)
            {
            }
        });
    }

    /**
     * Opens the system details screen for this app's package, where the user can turn
     * notifications on, and then closes the popup.
     */
    private static void openAppSettings(BaseActivity activity, AlertDialog alertDialog, View v)
    {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", App.getInstance().getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
        alertDialog.dismiss();
    }

    /**
     * Handles every bottom bar selection. It first sets Cast button visibility: hidden on the
     * account tab, shown on other tabs only when a cast context exists and devices are available,
     * and otherwise left unchanged. Each known tab then redraws the account icon, reuses the
     * fragment found under its tag or creates one, shows it in the container, and clears
     * pendingPage.
     */
    private boolean onNavigationItemSelected(Menu bottomNavigationMenu, MenuItem item)
    {
        if (item.getItemId() == R.id.navigation_my_account)
        {
            castButton.setVisibility(View.GONE);
        }
        else if (castContext != null && castContext.getCastState() != CastState.NO_DEVICES_AVAILABLE)
        {
            // Mirrors onCastStateChanged, so switching tabs and cast state events agree on when
            // the button is visible.
            castButton.setVisibility(View.VISIBLE);
        }

        switch (item.getItemId())
        {
            case R.id.navigation_explore:
            {
                // Every tab except the account tab draws the account icon with an unselected
                // layout, so the icon switches back after the user leaves the account tab.
                if (familyMember.getImage() != null)
                {
                    setProfileIconImage(bottomNavigationMenu.findItem(R.id.navigation_my_account), R.layout.menu_item_profile_member_image_unselected);
                }
                else
                {
                    setProfileIconText(bottomNavigationMenu.findItem(R.id.navigation_my_account), R.layout.menu_item_profile_member_unselected);
                }

                // An existing explore fragment is told the pending page, which is null after a
                // plain tap; a new one receives it through newInstance.
                ExploreFragment fragment = (ExploreFragment) findFragmentByTagWithView(getSupportFragmentManager(), getString(R.string.toolbar_title_discover));
                if (fragment == null)
                {
                    fragment = ExploreFragment.newInstance(pendingPage);
                }
                else
                {
                    fragment.setInitialPage(pendingPage);
                }
                showOrAddFragment(getSupportFragmentManager(), fragment, R.id.fragment_container, getString(R.string.toolbar_title_discover));
                pendingPage = null;

                return true;
            }
            case R.id.navigation_search:
            {
                if (familyMember.getImage() != null)
                {
                    setProfileIconImage(bottomNavigationMenu.findItem(R.id.navigation_my_account), R.layout.menu_item_profile_member_image_unselected);
                }
                else
                {
                    setProfileIconText(bottomNavigationMenu.findItem(R.id.navigation_my_account), R.layout.menu_item_profile_member_unselected);
                }

                // Search keeps no page state; it is only reused or created.
                SearchFragment fragment = (SearchFragment) findFragmentByTagWithView(getSupportFragmentManager(), getString(R.string.toolbar_title_search));
                if (fragment == null)
                {
                    fragment = SearchFragment.newInstance();
                }
                showOrAddFragment(getSupportFragmentManager(), fragment, R.id.fragment_container, getString(R.string.toolbar_title_search));
                pendingPage = null;

                return true;
            }
            case R.id.navigation_canli_tv:
            {
                if (familyMember.getImage() != null)
                {
                    setProfileIconImage(bottomNavigationMenu.findItem(R.id.navigation_my_account), R.layout.menu_item_profile_member_image_unselected);
                }
                else
                {
                    setProfileIconText(bottomNavigationMenu.findItem(R.id.navigation_my_account), R.layout.menu_item_profile_member_unselected);
                }

                LiveTvFragment fragment = (LiveTvFragment) findFragmentByTagWithView(getSupportFragmentManager(), getString(R.string.toolbar_title_live_tv));
                if (fragment == null)
                {
                    fragment = LiveTvFragment.newInstance(false);
                }

                showOrAddFragment(getSupportFragmentManager(), fragment, R.id.fragment_container, getString(R.string.toolbar_title_live_tv));
                pendingPage = null;

                return true;
            }
            case R.id.navigation_my_list:
            {
                if (familyMember.getImage() != null)
                {
                    setProfileIconImage(bottomNavigationMenu.findItem(R.id.navigation_my_account), R.layout.menu_item_profile_member_image_unselected);
                }
                else
                {
                    setProfileIconText(bottomNavigationMenu.findItem(R.id.navigation_my_account), R.layout.menu_item_profile_member_unselected);
                }

                MyListFragment fragment = (MyListFragment) findFragmentByTagWithView(getSupportFragmentManager(), getString(R.string.toolbar_title_my_list));
                if (fragment == null)
                {
                    fragment = MyListFragment.newInstance(pendingPage);
                }
                else
                {
                    // An existing list fragment switches tabs according to the pending page
                    // instead of being recreated.
                    fragment.selectTab(pendingPage);
                }
                showOrAddFragment(getSupportFragmentManager(), fragment, R.id.fragment_container, getString(R.string.toolbar_title_my_list));
                pendingPage = null;

                return true;
            }
            case R.id.navigation_my_account:
            {
                // Only this case uses the selected icon layouts.
                if (familyMember.getImage() != null)
                {
                    setProfileIconImage(bottomNavigationMenu.findItem(R.id.navigation_my_account), R.layout.menu_item_profile_member_image_selected);
                }
                else
                {
                    setProfileIconText(bottomNavigationMenu.findItem(R.id.navigation_my_account), R.layout.menu_item_profile_member_selected);
                }

                // Users for whom isOK returns true get the account menu; all others get the
                // landing fragment, which is tagged with its class's simple name instead of a
                // string resource.
                if (SessionManager2.getInstance().getUser().isOK())
                {
                    AccountMenuFragment fragment = (AccountMenuFragment) findFragmentByTagWithView(getSupportFragmentManager(), getString(R.string.toolbar_title_my_account));
                    if (fragment == null)
                    {
                        fragment = AccountMenuFragment.newInstance();
                    }
                    showOrAddFragment(getSupportFragmentManager(), fragment, R.id.fragment_container, getString(R.string.toolbar_title_my_account));
                }
                else
                {
                    LandingFragment fragment = (LandingFragment) findFragmentByTagWithView(getSupportFragmentManager(), LandingFragment.class.getSimpleName());
                    if (fragment == null)
                    {
                        fragment = LandingFragment.newInstance(false, "");
                    }
                    showOrAddFragment(getSupportFragmentManager(), fragment, R.id.fragment_container, LandingFragment.class.getSimpleName());
                }
                pendingPage = null;

                return true;
            }
        }

        // Returning false for an unknown id tells the bar not to mark that item as selected.
        return false;
    }

    /**
     * Shows the configured bottom-sheet popup no more often than the configured interval. It
     * returns unless the popup is enabled, the title and message are both non-empty, and the
     * current time has passed the last show time plus the interval in seconds times 1000. For
     * example, with an interval of 3600 and a last show at t, a resume at t plus 1,000,000 ms
     * returns, while one at t plus 4,000,000 ms shows the sheet.
     */
    private void showHadiPopup()
    {
        long currentTime = DateUtils.currentDate().getTime();
        long lastPopupTime = SessionManager2.getInstance().getLastHadiPopupTime() + (SessionManager2.getInstance().getConfig().getHadiInterval() * 1000);

        if (!SessionManager2.getInstance().getConfig().isShowHadiPopup() || TextUtils.isEmpty(SessionManager2.getInstance().getConfig().getHadiTitle()) || TextUtils.isEmpty(SessionManager2.getInstance().getConfig().getHadiMessage()) || lastPopupTime >= currentTime)
            return;

        // The time is saved before the sheet appears, so a sheet closed without any choice still
        // starts a new interval.
        SessionManager2.getInstance().setLastHadiPopupTime(currentTime);

        CustomBottomSheetDialogFragment bottomSheetDialogFragment = new CustomBottomSheetDialogFragment();
        bottomSheetDialogFragment.setTitle(SessionManager2.getInstance().getConfig().getHadiTitle())
                .setTitleColor(R.color.whiteColor)
                .setMessage(SessionManager2.getInstance().getConfig().getHadiMessage())
                .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonContinue), v -> openHadiQuiz(bottomSheetDialogFragment, v))
                .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), v -> onHadiCancelClicked(v));

        bottomSheetDialogFragment.showSheet(getSupportFragmentManager());
    }

    /**
     * Cancel adds no behaviour of its own; the timestamp was already saved when the sheet was
     * shown.
     */
    private static void onHadiCancelClicked(View v)
    {
    }

    /**
     * Builds the quiz URL from the configured base URL plus a fixed path. It appends the access
     * token as the "token" query parameter when one exists and the refresh token as "rtoken" when
     * one exists. It opens the URL through App.openUrl and then closes the sheet. With both tokens
     * the result is base, path, "?token=" access token, "&rtoken=" refresh token.
     */
    private void openHadiQuiz(CustomBottomSheetDialogFragment bottomSheetDialogFragment, View v)
    {
        String url = SessionManager2.getInstance().getConfig().getBrivolorUrl() + "hadi-bilgi-yarismasi";

        if (!TextUtils.isEmpty(SessionManager2.getInstance().getAccessToken()))
            url = url + "?token=" + SessionManager2.getInstance().getAccessToken();

        if (!TextUtils.isEmpty(SessionManager2.getInstance().getRefreshToken()))
            url += "&rtoken=" + SessionManager2.getInstance().getRefreshToken();

        App.getInstance().openUrl(MainActivity.this, url);
        // Dismissing with state loss allowed lets the sheet close even if opening the URL has
        // already moved the activity past saving its state.
        bottomSheetDialogFragment.dismissAllowingStateLoss();
    }

}
