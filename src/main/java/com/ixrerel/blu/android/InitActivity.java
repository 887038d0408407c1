/*
 * Runs the app's startup screen: it shows a loading view, checks whether the device is suitable
 * and online, records how the app was opened, and then walks a chain of requests that ends in
 * navigation. On the online path, client info is fetched first, then app config. App config
 * success starts four side loads that nothing waits on, and then a gate of app-state and version
 * checks. After the gate come the services check, the menu, the current user (only when logged
 * in), the homepage controls, and a countdown over the user's collection requests before
 * `navigateToHome`. Shared results live in singletons such as `SessionManager2` and
 * `ContentCache`. A failed step on the main chain, other than the collection requests, hides the
 * loading view and shows a bottom sheet whose retry button re-runs that step.
 */
package com.ixrerel.blu.android;

import app.features.FeatureAvailability;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import app.api.AgwApi;
import app.base.BaseActivity;
import app.core.AdManagerCache;
import app.core.ArkoseVisibleHolder;
import core.Bootstrap;
import app.core.ContentCache;
import app.core.LandingPageManager;
import app.core.RedirectPopUpHolder;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;

import lorravia.statsv3.LorraViaStats;
import lorravia.statsv3.model.Base;
import lorravia.statsv3.model.UserLogin;
import lorravia.userhistory.connection.callback.Callback;
import lorravia.userhistory.connection.response.Response;
import lorravia.userhistory.model.delivery.UserWidget;

import com.telnenix.sdk.domain.push.model.Message;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.interfaces.FragmentNavigator;
import com.ixrerel.blu.android.managers.deeplink.DeepLinkManager;
import com.ixrerel.blu.android.models.userhistory.Histories;
import com.ixrerel.blu.android.retrofit.callback.BaseCallback;
import com.ixrerel.blu.android.retrofit.model.AdConfigData;
import com.ixrerel.blu.android.retrofit.model.AdManagerData;
import com.ixrerel.blu.android.retrofit.model.AppConfig;
import com.ixrerel.blu.android.retrofit.model.AppClosedSettings;
import com.ixrerel.blu.android.retrofit.model.ClientInfo;
import com.ixrerel.blu.android.retrofit.model.Page;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.model.AgwAdResponse;
import com.ixrerel.blu.android.retrofitagw.model.AgwContentResponse;
import com.ixrerel.blu.android.retrofitagw.model.AgwPopUpResponse;
import com.ixrerel.blu.android.retrofitagw.model.ArkoseVisible;
import com.ixrerel.blu.android.retrofitagw.model.Rent;
import com.ixrerel.blu.android.retrofitagw.model.User;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
import com.ixrerel.blu.android.utils.MemoryUtils;
import com.ixrerel.blu.android.views.LoadingView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.material.snackbar.Snackbar;

import config.ConfigClient;

import java.util.ArrayList;
import java.util.List;

import managers.AnalyticsTracker;
import router.AppRouter;
import managers.SessionManager2;

/**
 * Startup activity; it overrides `getScreenName`, `onRequestError` and `hideProgress` from
 * `BaseActivity`, and every step of the startup chain is a private method here.
 */
public class InitActivity extends BaseActivity{

    /**
     * Holds this activity so the anonymous callbacks below can pass it to `Intent` and
     * `AppRouter`; inside those callbacks `this` means the callback. It is set in `onCreate`
     * before any request starts.
     */
    private InitActivity activity;
    /**
     * True during the two seconds after a first back press; a second press inside that window
     * exits.
     */
    private boolean exitPressed;
    private LoadingView loadingView;
    /**
     * Log tag used by the diagnostics in `checkDeviceCompatibility`.
     */
    private final String tag = "Initializing App";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Calls the base activity's setup before anything else.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init);
        activity = this;
        // `loadingView` must be bound before `showLoading` and before any failure path, because
        // `hideProgress` dereferences it.
        loadingView = findViewById(R.id.loading_view);
        showLoading();
        // The calls after this one run whatever initialization does, including when it stops on an
        // incompatible device or shows the offline sheet.
        startInitialization();
        // `handleLaunchIntent` runs before `handleDeepLink`, so the push-or-link trigger and
        // content id are recorded before the deep link is set a second time and the pin reset is
        // handled.
        handleLaunchIntent();
        handleDeepLink();
        sendUserLoginStats();
        initAds();

        // Starts the bootstrap last, after the intent has been read and the ad SDK initialization
        // has been requested.
        Bootstrap.Companion.start();
    }

    /**
     * Side load that nothing waits on; `checkAppVersion` runs right after it is requested.
     */
    private void loadArkoseVisible() {
        AgwApi.getArkoseVisible(new BaseCallbackAgw<ArkoseVisible>() {
            @Override
            public void onSuccess(ArkoseVisible response) {
                // A null response leaves whatever the holder already had.
                if (response != null) {
                    ArkoseVisibleHolder.getInstance().setArkoseVisible(response);
                }
            }
            @Override
            public void onFailure(BaseResponseAgw errorResponse) {
                // don't show any error
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Second press within the window: finishes this screen and ends the process.
        if (exitPressed) {
            finish();
            System.exit(0);
        } else {
            // First press: arm the flag, tell the user to press again, and clear the flag after
            // 2000 ms. For example, presses at 0 s and 1.5 s exit. Presses at 0 s and 2.5 s show
            // the snackbar twice.
            exitPressed = true;
            final View contentView = findViewById(android.R.id.content);
            Snackbar.make(contentView, App.getInstance().getLocalizedResources().getString(R.string.toExitPress), Snackbar.LENGTH_SHORT).show();

            // A `Handler` built without a looper binds to the current thread's looper, which here
            // is the main thread running `onBackPressed`.
            new Handler().postDelayed(this::resetExitFlag, 2000);
        }
    }

    private void showLoading() {
        // Stays visible until a dialog path or `hideProgress` hides it.
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected String getScreenName() {
        // Returns an empty string while the session has no platform, otherwise the init screen
        // name resource. `sendUserLoginStats` sends this value.
        return TextUtils.isEmpty(SessionManager2.getInstance().getPlatform()) ? "" : App.getInstance().getString(R.string.ga_screen_name_init);
    }

    private void handleLaunchIntent() {
        // Extras are read as a push message, and the data URI is the deep link, if any.
        Bundle extras = getIntent().getExtras();
        Uri deepLink = getIntent().getData();

        String contentId = "";
        boolean pushOpened = false;
        if (extras != null) {
            // Any non-null extras bundle is parsed as a push message, even when it did not come
            // from a push.
            Message message = Message.Companion.createFromIntent(extras);
            String title = message.getMessage();
            contentId = message.getCampaignName();

            // Only a non-empty message text counts as a push open. Extras without one leave
            // `pushOpened` false, so a deep link is then tagged `LINK`.
            pushOpened = !TextUtils.isEmpty(title);

            if (pushOpened) {
                AnalyticsTracker.getInstance().trackEvent("opened_push", "opened_push", title, null);
            }
        }

        if (deepLink != null) {
            // Example: a push whose message text is non-empty and that carries a URI is recorded
            // with `PUSH`; a plain link with no extras is recorded with `LINK`.
            Base.BaseBuilder.Trigger trigger = pushOpened ? Base.BaseBuilder.Trigger.PUSH : Base.BaseBuilder.Trigger.LINK;
            LorraViaStats.getInstance().getBase().uponBase()
                    .setTrigger(trigger)
                    .build();
            // The campaign name is stored as the content id only when a deep link is present;
            // without a URI it is discarded.
            App.getInstance().setContentId(contentId);
            DeepLinkManager.getInstance().setDeepLink(deepLink);
        }
    }

    private void handleDeepLink() {
        // Reads the same data URI as `handleLaunchIntent`, so the manager receives the same deep
        // link twice.
        final Uri data = getIntent().getData();
        if (data != null) {
            DeepLinkManager.getInstance().setDeepLink(data);
            // Pin-reset handling runs only when a data URI exists.
            DeepLinkManager.getInstance().handlePinReset();
        }
    }

    private void sendUserLoginStats() {
        // Login stats are sent only for a session whose user reports `isOK`.
        if(!SessionManager2.getInstance().getUser().isOK()) return;
        new UserLogin.Builder(
        ).setScreenName(getScreenName()
        ).build(
        ).sendUserLogin();
    }

    private void startInitialization() {
        // When the check fails, it has already shown its own sheet, so nothing else starts.
        if (checkDeviceCompatibility()) {
            if (App.getInstance().isNetworkConnected()) {
                // Clears offline mode before the online chain, so a retry after reconnecting
                // leaves any earlier offline state behind.
                AppRouter.getInstance().setOfflineMode(false);
                loadClientInfo();
            } else {
                // Offline with a valid user goes straight to offline mode. Offline without one
                // gets a retry/cancel sheet.
                if (SessionManager2.getInstance().getUser().isOK()) {
                    AppRouter.getInstance().openOfflineMode(activity);
                } else {
                    hideProgress();
                    // Retry re-runs the whole method, device check included. Cancel finishes the
                    // activity.
                    new CustomBottomSheetDialogFragment()
                            .setMessage(App.getInstance().getLocalizedResources().getString(R.string.errorCheckConnection))
                            .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), this::retryInitialization)
                            .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), this::closeOnRetryCancel)
                            .showSheet(getSupportFragmentManager());
                }
            }
        }
    }

    private void onMenuLoaded() {
        // Only entry into the menu step; `checkPlayServices` calls it on `SUCCESS`.
        loadMenu();
    }

    private void loadClientInfo() {
        // Two requests run in sequence: app config is requested only after client info succeeds.
        ConfigClient.fetchClientInfo(new BaseCallback<ClientInfo>() {
            @Override
            public void onSuccess(ClientInfo response) {
                ConfigClient.fetchAppConfig(new BaseCallback<AppConfig>() {
                    @Override
                    public void onSuccess(AppConfig response) {
                        // Region credentials are configured before the loads below are started.
                        App.getInstance().configureRegionCredentials();
                        // The next four calls are side loads: their failures are silent and
                        // nothing waits for them. `checkAppVersion` continues the chain at once.
                        loadFavoritePage();
                        loadPaymentRedirectPopup();
                        // Reads the ad config list from the config held by `SessionManager2`,
                        // after the app config request has succeeded.
                        loadAdConfigs(SessionManager2.getInstance().getConfig().getAdConfigDataList());
                        loadArkoseVisible();
                        checkAppVersion();
                    }
                    @Override
                    public void onFailure(BaseResponse response) {
                        hideProgress();
                        // Shows the server's message. Retry restarts from client info, not only
                        // app config, because `retryAppConfig` calls `loadClientInfo`.
                        CustomBottomSheetDialogFragment dialog = new CustomBottomSheetDialogFragment()
                                .setMessage(response.getMessage())
                                .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), this::retryAppConfig)
                                .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), this::closeOnAppConfigCancel);
                        // Code 669 adds a third, neutral button that opens offline mode; every
                        // other code gets only retry and cancel.
                        if (response.getCode() == 669) {
                            dialog.setNeutralButton(App.getInstance().getLocalizedResources().getString(R.string.offlineMode), this::openOfflineFromAppConfig);
                        }
                        dialog.showSheet(getSupportFragmentManager());
                    }
                    // The method references in `onFailure` resolve to these private methods of the
                    // anonymous callback.
                    private void retryAppConfig(View v) {
                        showLoading();
                        loadClientInfo();
                    }
                    private void closeOnAppConfigCancel(View v) {
                        finish();
                    }
                    private void openOfflineFromAppConfig(View v) {
                        AppRouter.getInstance().openOfflineMode(activity);
                    }
                });
            }
            @Override
            public void onFailure(BaseResponse response) {
                hideProgress();
                // Code 670 shows a titled sheet with the server message and only a close button,
                // so there is no retry.
                if (response.getCode() == 670) {
                    new CustomBottomSheetDialogFragment()
                            .setTitle(App.getInstance().getLocalizedResources().getString(R.string.errorRegionNotAvailableTitle))
                            .setMessage(response.getMessage())
                            .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.errorRegionNotAvailableButton), this::closeOnRegionUnavailable)
                            .showSheet(getSupportFragmentManager());
                } else {
                    // Any other code shows the generic config error with retry and cancel; code
                    // 669 also gets the offline-mode button, as on the app config failure.
                    CustomBottomSheetDialogFragment dialog = new CustomBottomSheetDialogFragment()
                            .setMessage(App.getInstance().getLocalizedResources().getString(R.string.errorLoadingConfig))
                            .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), this::retryClientInfo)
                            .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), this::closeOnClientInfoCancel);
                    if (response.getCode() == 669) {
                        dialog.setNeutralButton(App.getInstance().getLocalizedResources().getString(R.string.offlineMode), this::openOffline);
                    }
                    dialog.showSheet(getSupportFragmentManager());
                }
            }
            private void retryClientInfo(View v) {
                showLoading();
                loadClientInfo();
            }
            private void closeOnRegionUnavailable(View v) {
                finish();
            }
            private void closeOnClientInfoCancel(View v) {
                finish();
            }
            private void openOffline(View v) {
                AppRouter.getInstance().openOfflineMode(activity);
            }
        });
    }

    private void loadPaymentRedirectPopup() {
        // The popup id comes from the config loaded just before; the response is kept only through
        // the holder.
        final String paymentRedirectPopupId = SessionManager2.getInstance().getConfig().getPaymentRedirectPopupId();
        AgwApi.getPopUp(paymentRedirectPopupId, new BaseCallbackAgw<AgwPopUpResponse>() {
            @Override
            public void onSuccess(AgwPopUpResponse response) {
                if (response != null) {
                    // Only the first item of the list is stored; a null response or empty list
                    // leaves the holder as it was.
                    if (!response.getPaymentRedirectPopUpItems().isEmpty()) {
                        // Save payment redirect popup content to redirect pop-up holder
                        RedirectPopUpHolder.getInstance().setRedirectPopUpItem(response.getPaymentRedirectPopUpItems().get(0));
                    }
                }
            }

            @Override
            public void onFailure(BaseResponseAgw errorResponse) {
                // don't show any error
            }
        });
    }

    private void loadFavoritePage() {
        // Side load of the landing page through `LandingPageManager`; a failure is silent and the
        // chain does not depend on it.
        LandingPageManager.getInstance().requestLandingPage(new BaseCallbackAgw<Page>() {
            @Override
            public void onSuccess(Page response) {
                // Controls are populated only for a non-null, non-empty control list.
                if ( response.getData()
                        .getModel()
                        .getControls() != null &&
                        !response.getData()
                                .getModel()
                                .getControls()
                                .isEmpty()
                )
                    LandingPageManager.getInstance().populateControls(response);
            }

            @Override
            public void onFailure(BaseResponseAgw errorResponse) {
                // don't show any error !
            }
        });
    }

    private void loadAdConfigs(List<AdConfigData> adConfigDataList) {
        // A null or empty list starts no requests.
        if (adConfigDataList == null || adConfigDataList.isEmpty()) return;
        // Loop through the list and check the active property
        for (final AdConfigData adConfigData : adConfigDataList) {
            // One request per active entry; inactive entries are skipped. For example, entries A
            // (active), B (inactive) and C (active) start two requests.
            if (adConfigData.isActive()) {
                AgwApi.getAd(adConfigData.getCmsId(), new BaseCallbackAgw<AgwAdResponse>() {
                    @Override
                    public void onSuccess(AgwAdResponse response) {
                        if (response != null) {
                            // Each response is wrapped in a fresh `AdManagerData` and stored under
                            // the entry's page key. Two active entries with the same key both
                            // write there, and the response that arrives last is the one that
                            // stays.
                            final AdManagerData adManagerData = new AdManagerData();
                            adManagerData.setAgwAdResponse(response);
                            // `adConfigData` is a final per-iteration variable, so each callback
                            // stores under its own entry's page key.
                            AdManagerCache.getInstance().getAdManagerData().put(adConfigData.getWhichPage(), adManagerData);
                        }
                    }

                    @Override
                    public void onFailure(BaseResponseAgw errorResponse) {
                        // don't show any error !
                    }
                });
            }
        }
    }

    private void checkAppVersion() {
        // A closed app opens only the app-closed screen. The checks run in this order and only the first match shows a dialog. The OS warning and
        // the optional-update prompt let the user continue to checkPlayServices; under
        // construction only closes; a version below the minimum offers only update or exit. When
        // none match, startup continues straight to checkPlayServices.
        AppClosedSettings appClosedSettings = SessionManager2.getInstance().getConfig().getAppClosedSettings();
        // The app-closed case navigates without hiding the loading view and never reaches
        // `checkPlayServices`.
        if (appClosedSettings != null && appClosedSettings.isAppClosed()) {
            launchActivity(AppClosedActivity.class);
        }
        else if (App.getInstance().isOsBelowMinimum()) {
            hideProgress();
            new CustomBottomSheetDialogFragment()
                    .setMessage(SessionManager2.getInstance().getConfig().getMinimumOsVersionWarningText().replace("\\n", "\n"))
                    .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCheckContents), this::continueAfterWarning)
                    .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), this::closeOnExitCancel)
                    .showSheet(getSupportFragmentManager());
            // Each gate logs an alert event with its own label right after showing its sheet.
            AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.action_alert), App.getInstance().getString(R.string.not_supported_version), App.getInstance().getString(R.string.ga_screen_name_init), null);
        }
        else if (SessionManager2.getInstance().getConfig().isUnderConstruction()) {
            hideProgress();
            // Has only an OK button, which finishes the activity.
            new CustomBottomSheetDialogFragment()
                    .setMessage(SessionManager2.getInstance().getConfig().getUnderConstructionText().replace("\\n", "\n"))
                    .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), this::closeOnExitOk)
                    .showSheet(getSupportFragmentManager());
            AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.action_alert), App.getInstance().getString(R.string.failed_due_to_construction), App.getInstance().getString(R.string.ga_screen_name_init), null);
        }
        else if (App.getInstance().isBelowMinimumVersion(getBaseContext())) {
            hideProgress();
            new CustomBottomSheetDialogFragment()
                    .setMessage(SessionManager2.getInstance().getConfig().getMinimumVersionWarningText().replace("\\n", "\n"))
                    .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonUpdate), this::openStoreForUpdate)
                    .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), this::closeOnUpdateCancel)
                    .showSheet(getSupportFragmentManager());
            AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.action_alert), App.getInstance().getString(R.string.failed_due_to_version), App.getInstance().getString(R.string.ga_screen_name_init), null);
        }
        else if (App.getInstance().isUpdateAvailable(getBaseContext())) {
            hideProgress();
            new CustomBottomSheetDialogFragment()
                    .setMessage(SessionManager2.getInstance().getConfig().getCurrentVersionWarningText().replace("\\n", "\n"))
                    .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonUpdate), this::openStoreForCurrentVersion)
                    .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonContinue), this::continueWithCurrentVersion)
                    .showSheet(getSupportFragmentManager());
            AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.action_alert), App.getInstance().getString(R.string.new_version), App.getInstance().getString(R.string.ga_screen_name_init), null);
        }
        else checkPlayServices();
    }

    // ________ NAVIGATION ________

   private void navigateToHome() {
        // A session with a selected profile opens `WhoWatchActivity`; otherwise
        // `VideoLandingPageActivity` opens. Both go through `launchActivity`, which clears the
        // task.
        if (SessionManager2.getInstance().hasSelectedProfile()) {
            launchActivity(WhoWatchActivity.class);
        } else {
            launchActivity(VideoLandingPageActivity.class);
        }
    }


    private void loadUser() {
        // Called only from `loadMenu` for a logged-in session. The user body is not used on
        // success, and the chain moves on to page content.
        AgwApi.getCurrentUser(new BaseCallbackAgw<User>() {
            @Override
            public void onFailure(BaseResponseAgw errorResponse) {
                hideProgress();
                // Retry requests the user again. Cancel finishes.
                new CustomBottomSheetDialogFragment()
                        .setMessage(errorResponse.getMessage())
                        .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), this::retryLoadUser)
                        .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), this::finishOnFailure)
                        .showSheet(getSupportFragmentManager());
            }

            private void retryLoadUser(View v) {
                showLoading();
                loadUser();
            }

            private void finishOnFailure(View v) {
                finish();
            }

            @Override
            public void onSuccess(User response) {
                loadPageContent();
            }
        });
    }


    private void loadMenu() {
        // The menu controls are stored in `SessionManager2`, and `loadPageContent` reads them back
        // from there.
        AgwApi.getMenuPage(new BaseCallbackAgw<Page>() {
            @Override
            public void onSuccess(Page response) {
                // A null or empty control list is treated like a failure, with the same message
                // and its own retry and finish handlers.
                if (response.getData().getModel().getControls() != null && !response.getData().getModel().getControls().isEmpty()) {
                    SessionManager2.getInstance().setPageControls(response.getData().getModel().getControls());
                    // A logged-in session loads the user first; otherwise it goes straight to page
                    // content.
                    if (SessionManager2.getInstance().getUser().isOK()) {
                        loadUser();
                    } else {
                        loadPageContent();
                    }
                } else {
                    hideProgress();
                    new CustomBottomSheetDialogFragment()
                            .setMessage(App.getInstance().getLocalizedResources().getString(R.string.errorLoadingMenu))
                            .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), this::retryOnEmpty)
                            .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), this::finishOnEmpty)
                            .showSheet(getSupportFragmentManager());
                }
            }

            @Override
            public void onFailure(BaseResponseAgw errorResponse) {
                hideProgress();
                new CustomBottomSheetDialogFragment()
                        .setMessage(App.getInstance().getLocalizedResources().getString(R.string.errorLoadingMenu))
                        .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), this::retryOnFailure)
                        .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), this::finishOnFailure)
                        .showSheet(getSupportFragmentManager());
            }

            private void retryOnFailure(View v) {
                showLoading();
                loadMenu();
            }

            private void finishOnFailure(View v) {
                finish();
            }

            private void retryOnEmpty(View v) {
                showLoading();
                loadMenu();
            }

            private void finishOnEmpty(View v) {
                finish();
            }
        });
    }

    private void loadPageContent() {
        // Reads the menu controls that `loadMenu` stored in the session.
        ArrayList<Page.Data.Model.Control> controls = SessionManager2.getInstance().getPageControls();

        String menuRegion = "";
        // Takes the target URL of the first control whose URL fully matches the home page path
        // regex (`matches` needs a whole-string match). If the second of three controls matches,
        // the third is never checked. If none match, the region stays "".
        for (int i = 0; i < controls.size(); i++) {
            Page.Data.Model.Control control = controls.get(i);
            if (control.getUrl().matches(FragmentNavigator.PageRoute.HomePage.getPathRegex())) {
                menuRegion = control.getTargetUrl();
                break;
            }
        }

        // A session without a valid user skips the homepage request and opens
        // `VideoLandingPageActivity`.
        if (!SessionManager2.getInstance().getUser().isOK()) {
            launchActivity(VideoLandingPageActivity.class);
        } else {
            final String tempMenuRegion = menuRegion; // Need to make this variable effectively final
            // The region is copied into a final local so the anonymous callback can capture it.
            AgwApi.getHomepageControls(tempMenuRegion, new BaseCallbackAgw<Page.Data.Model>() {
                @Override
                public void onSuccess(Page.Data.Model response) {
                    // Stores the homepage controls in `ContentCache`. The first control named
                    // "LiveCollection" supplies the recent content, and the loop stops there.
                    ContentCache.getInstance().setControls(response.getControls());
                    if (ContentCache.getInstance().getControls() != null && !ContentCache.getInstance().getControls().isEmpty()) {
                        for (Page.Data.Model.Control control :
                                ContentCache.getInstance().getControls()) {
                            if ("LiveCollection".equals(control.getIxName())) {
                                ContentCache.getInstance().setRecentContent(control.getContents());
                                break;
                            }
                        }
                    }
                    // Checks the login again inside the callback: a logged-in user loads
                    // collections, and anyone else goes to the landing page.
                    if (SessionManager2.getInstance().getUser().isOK()) {
                        loadUserCollections();
                    } else {
                        launchActivity(VideoLandingPageActivity.class);
                    }
                }
                @Override
                public void onFailure(BaseResponseAgw error) {
                    hideProgress();
                    // Shows the server message. Retry re-runs the whole method, including the
                    // region scan; cancel finishes.
                    new CustomBottomSheetDialogFragment()
                            .setMessage(error.getMessage())
                            .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), this::retryPageContent)
                            .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), this::finishOnFailure)
                            .showSheet(getSupportFragmentManager());
                }
                private void retryPageContent(View v) {
                    showLoading();
                    loadPageContent();
                }
                private void finishOnFailure(View v) {
                    finish();
                }
            });
        }
    }

    private void loadUserCollections() {
        // A one-element array makes the counter mutable from the anonymous callbacks, because
        // captured locals must be effectively final. It starts at the cache's collection count.
        final int[] requestCount = { ContentCache.getInstance().getCollectionCount() };
        // A count of zero navigates at once without any request.
        if (requestCount[0] == 0) {
            navigateToHome();
            return;
        }

        // If none of the three flags is set, no request starts, so navigation happens at once.
        if (ContentCache.getInstance().isFavoriteCollection()) {
            AgwApi.getFavorites(1, 20, new BaseCallbackAgw<AgwContentResponse>() {
                @Override
                public void onSuccess(AgwContentResponse response) {
                    // Success stores the favorites in the cache and copies them onto the first
                    // control named "FavoriteCollectionMobile".
                    ContentCache.getInstance().setContentById(response.getContents());
                    for (Page.Data.Model.Control control : ContentCache.getInstance().getControls()) {
                        if ("FavoriteCollectionMobile".equals(control.getIxName())) {
                            control.setContents(ContentCache.getInstance().getContentByIdAsList());
                            break;
                        }
                    }
                    // Success and failure both count down, and the callback that brings the count
                    // to zero navigates. Example: with a count of 3 and three requests, replies in
                    // any order take it 3→2→1→0, and the last reply calls `navigateToHome`.
                    requestCount[0]--;
                    if (requestCount[0] == 0) {
                        navigateToHome();
                    }
                }

                @Override
                public void onFailure(BaseResponseAgw error) {
                    // A failed favorites request still counts down, so one failure does not hold
                    // back navigation.
                    requestCount[0]--;
                    if (requestCount[0] == 0) {
                        navigateToHome();
                    }
                }
            });
        }

        if (ContentCache.getInstance().isRentList()) {
            AgwApi.getRent(new BaseCallbackAgw<Rent>() {
                @Override
                public void onSuccess(Rent response) {
                    // The rents are stored as the cache's secondary content and copied onto the
                    // first "RentList" control.
                    ContentCache.getInstance().setSecondaryContentById(response.getRents());
                    for (Page.Data.Model.Control control : ContentCache.getInstance().getControls()) {
                        if ("RentList".equals(control.getIxName())) {
                            control.setContents(ContentCache.getInstance().getSecondaryContentAsList());
                            break;
                        }
                    }
                    requestCount[0]--;
                    if (requestCount[0] == 0) {
                        navigateToHome();
                    }
                }

                @Override
                public void onFailure(BaseResponseAgw error) {
                    requestCount[0]--;
                    if (requestCount[0] == 0) {
                        navigateToHome();
                    }
                }
            });
        }

        if (ContentCache.getInstance().isRemainingCollection()) {
            // Requests the user's history widget for the current user and profile, with limit 12
            // and skip 0, selecting title, landscape image and image CDN fields.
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
                    .getUserHistoryWidget(SessionManager2.getInstance().getUser().getUserID(), SessionManager2.getInstance().getProfile().getId(), new Callback() {
                        @Override
                        public void onSuccess(String jsonResult) {
                            // The callback delivers raw JSON, which Gson parses into `Histories`.
                            // Its items are then copied onto the first "RemainingCollectionMobile"
                            // control.
                            com.google.gson.Gson gson = new com.google.gson.Gson();
                            Histories histories = gson.fromJson(jsonResult, Histories.class);
                            ContentCache.getInstance().setHistories(histories);
                            for (Page.Data.Model.Control control : ContentCache.getInstance().getControls()) {
                                if ("RemainingCollectionMobile".equals(control.getIxName())) {
                                    control.setContents(ContentCache.getInstance().getHistories().getHistoryItems());
                                    break;
                                }
                            }
                            requestCount[0]--;
                            if (requestCount[0] == 0) {
                                navigateToHome();
                            }
                        }

                        @Override
                        public void onError(Response response) {
                            // An error also counts down, like the failure branches above.
                            requestCount[0]--;
                            if (requestCount[0] == 0) {
                                navigateToHome();
                            }
                        }
                    });
        }
    }

    private void launchActivity(Class<?> clazz) {
        // Asks the cache to schedule its next request before leaving this screen.
        ContentCache.getInstance().scheduleNextRequest();
        Intent intent = new Intent(activity, clazz);
        // `NEW_TASK` with `CLEAR_TASK` makes the new activity the only one in a fresh task. This
        // screen is removed, so pressing back there does not return to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    // ________ RETRY ________

    private void updatePlayServices(View view) {
        // Opens the resolution URL from `FeatureAvailability` and finishes;
        // `resolvePlayServicesError` below does the same.
        final String url = FeatureAvailability.getInstance().getResolutionUrl(activity);
        App.getInstance().openUrl(activity, url);
        finish();
    }


    private void resolvePlayServicesError(View view) {
        final String url = FeatureAvailability.getInstance().getResolutionUrl(activity);
        App.getInstance().openUrl(activity, url);
        finish();
    }

    private void continueWithCurrentVersion(View view) {
        // The sheet had hidden the loading view, so it is shown again before the chain resumes at
        // the services check.
        showLoading();
        checkPlayServices();
    }

    private void continueAfterWarning(View view) {
        // Same resume as `continueWithCurrentVersion`, reached from the OS warning's positive
        // button.
        showLoading();
        checkPlayServices();
    }

    private void openStoreForUpdate(View view) {
        // Opens the store page for this app's own package name, then finishes.
        App.getInstance().openPlayStore(activity, App.getInstance().getPackageName());
        finish();
    }

    private void openStoreForCurrentVersion(View view) {
        App.getInstance().openPlayStore(activity, App.getInstance().getPackageName());
        finish();
    }

    private void retryInitialization(View v) {
        // Restarts from the device check, so a device that became suitable or connected can
        // continue.
        showLoading();
        startInitialization();
    }

    @Override
    public void onRequestError(BaseResponse response) {
        hideProgress();
        // An empty server message falls back to the generic error text. The only button, OK, runs
        // `logout2`.
        new CustomBottomSheetDialogFragment()
                .setMessage(TextUtils.isEmpty(response.getMessage()) ? App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected) : response.getMessage())
                .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), this::logout2)
                .showSheet(getSupportFragmentManager());
    }

    private void logout2(View v) {
        // The user id is read before `clearSession` runs and saved as the last user id.
        SessionManager2.getInstance().setLastUserId(SessionManager2.getInstance().getUser().getUserID());
        SessionManager2.getInstance().clearSession();
        ContentCache.getInstance().clearCache();
        App.getInstance().resetTelnenixContactKey();
        App.getInstance().setUserIdentity("");
        // Pauses downloads before reloading. `loadPageContent` then takes its logged-out branch if
        // the cleared session no longer reports a valid user.
        App.getInstance().getDownloadManager().pauseDownloads();
        showLoading();
        loadPageContent();
    }

    // ________ CLOSE ________

    private void closeOnOk(View view) {
        // `closeOnOk` and the close handlers below all just finish; each is bound to a different
        // dialog button.
        finish();
    }

    private void closeOnRetry(View v) {
        finish();
    }

    private void closeOnCancel(View v) {
        finish();
    }

    private void closeOnSupport(View v) {
        finish();
    }

    private void closeOnExitCancel(View v) {
        finish();
    }

    private void closeOnExitOk(View v) {
        finish();
    }

    private void closeOnUpdateCancel(View v) {
        finish();
    }

    private void closeOnRetryCancel(View v) {
        finish();
    }

    // ________ MISC ________

    private boolean checkDeviceCompatibility() {
        // The device passes only if all three checks hold: VM heap of at least 48 MB, a screen
        // layout of at least normal size, and a larger screen side in dp strictly greater than the
        // `minScreenWidthDp` resource.
        double maxMemory = MemoryUtils.getMaxMemoryMb();
        boolean isMemoryOK = maxMemory >= 48;

        Log.i(tag, "App version: " + App.getInstance().getVersionName());
        Log.i(tag, "Manufacturer Serial Number (ril.serialnumber): " + App.getInstance().getRilSerialNumber());
        Log.i(tag, "Samsung Serial Number (ro.serialno): " + App.getInstance().getSerialNumber());
        // Truncates the heap to two decimals: 191.987 → 19198 → 191.98.
        Log.i(tag, "VM heap: " + (( (long) (100 * maxMemory)) / 100.0) + "MB" + (isMemoryOK ? "" : " (which is low)"));

        // The mask keeps only the size bits of `screenLayout`; the switch turns them into a label
        // for the log.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        String screenSizeString;
        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL: screenSizeString = "small"; break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL: screenSizeString = "normal"; break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE: screenSizeString = "large"; break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE: screenSizeString = "xlarge"; break;
            default: screenSizeString = "unknown"; break;
        }

        // Small layouts fail here; normal, large and xlarge pass.
        boolean isScreenSizeOK = getResources().getConfiguration().isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_NORMAL);
        Log.i(tag, "Screen size: " + screenSizeString + (isScreenSizeOK ? "" : " (which is small)"));

        int screenWidthDp = getResources().getConfiguration().screenWidthDp;
        int screenHeightDp = getResources().getConfiguration().screenHeightDp;
        int minScreenWidthDp = getResources().getInteger(R.integer.minScreenWidthDp);
        // Uses the larger of width and height, so orientation does not matter. For example, if the
        // resource were 600, a 360x640 dp screen passes because 640 > 600.
        boolean isScreenResolutionOK = Math.max(screenWidthDp, screenHeightDp) > minScreenWidthDp;
        Log.i(tag, "Screen virtual resolution: " + screenWidthDp + "x" + screenHeightDp + "DP" + (isScreenResolutionOK ? "" : " (which is little)"));

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Density times 160 gives the actual dpi. For example, density 2.625 gives 420.0, and
        // since 420 matches no case below, the log says "unknown".
        float field = metrics.density * 160.0f;
        int metricsDensityDpi = metrics.densityDpi;
        String metricsDensityDpiString = "unknown";
        switch (metricsDensityDpi) {
            case DisplayMetrics.DENSITY_LOW: metricsDensityDpiString = "low"; break;
            case DisplayMetrics.DENSITY_MEDIUM: metricsDensityDpiString = "medium"; break;
            case DisplayMetrics.DENSITY_TV: metricsDensityDpiString = "tv"; break;
            case DisplayMetrics.DENSITY_HIGH: metricsDensityDpiString = "high"; break;
            case DisplayMetrics.DENSITY_XHIGH: metricsDensityDpiString = "xhigh"; break;
            case DisplayMetrics.DENSITY_XXHIGH: metricsDensityDpiString = "xxhigh"; break;
            case DisplayMetrics.DENSITY_XXXHIGH: metricsDensityDpiString = "xxxhigh"; break;
        }
        // The dpi is truncated to two decimals the same way the heap value is.
        Log.i(tag, "Actual DPI: " + ( (int) (field * 100.0f) / 100.0) + " (" + metricsDensityDpi + ") which is " + metricsDensityDpiString);

        if (isMemoryOK && isScreenSizeOK && isScreenResolutionOK) return true;
        else {
            // show unsupported device error and return false
            hideProgress();
            // The only button finishes the activity. Returning false stops `startInitialization`
            // from doing anything more.
            new CustomBottomSheetDialogFragment()
                    .setMessage(App.getInstance().getLocalizedResources().getString(R.string.errorFailedDueToCompatibility))
                    .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), this::closeOnOk)
                    .showSheet(getSupportFragmentManager());
            AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.action_alert), App.getInstance().getString(R.string.failed_due_to_compatibility), App.getInstance().getString(R.string.ga_screen_name_init), null);
            return false;
        }
    }

    private void initAds() {
        // Starts the mobile ads SDK separately from the startup chain; the completion listener
        // does nothing.
        MobileAds.initialize(this, InitActivity::onAdsInitialized);
    }

    private static void onAdsInitialized(InitializationStatus initializationStatus) {}

    private void resetExitFlag() {
        // Called by the handler 2000 ms after a first back press.
        exitPressed = false;
    }

    private void checkPlayServices() {
        // `SUCCESS` continues to the menu. Two service errors offer a resolution URL or cancel,
        // and `DRM_ERROR` offers only a close button.
        switch (FeatureAvailability.getInstance().checkAvailability(activity)) {
            case SUCCESS:
                onMenuLoaded();
                break;
            case UNKNOWN_SERVICES:
                hideProgress();
                new CustomBottomSheetDialogFragment()
                        .setMessage(App.getInstance().getLocalizedResources().getString(R.string.errorFailedDueToMobileServicesCantResolve))
                        .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonSupport), this::resolvePlayServicesError)
                        .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), this::closeOnSupport)
                        .showSheet(getSupportFragmentManager());
                // Logs the unresolvable-error event after the sheet is shown; the update-required
                // case logs its own event, and `DRM_ERROR` logs none.
                AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.action_alert), App.getInstance().getString(R.string.google_api_availability_user_unresolvable_error), App.getInstance().getString(R.string.ga_screen_name_init), null);
                break;
            case SERVICE_VERSION_UPDATE_REQUIRED:
                hideProgress();
                new CustomBottomSheetDialogFragment()
                        .setMessage(App.getInstance().getLocalizedResources().getString(R.string.errorFailedDueToMobileServicesNewVersion))
                        .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonUpdate), this::updatePlayServices)
                        .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), this::closeOnCancel)
                        .showSheet(getSupportFragmentManager());
                AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.action_alert), App.getInstance().getString(R.string.google_api_availability_user_resolvable_error), App.getInstance().getString(R.string.ga_screen_name_init), null);
                break;
            case DRM_ERROR:
                hideProgress();
                new CustomBottomSheetDialogFragment()
                        .setMessage(App.getInstance().getLocalizedResources().getString(R.string.errorFailedDueToCompatibility))
                        .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), this::closeOnRetry)
                        .showSheet(getSupportFragmentManager());
                break;
        }
    }

    @Override
    protected void hideProgress() {
        // `GONE` hides the loading view and also frees its layout space; `showLoading` makes it
        // visible again on each retry.
        loadingView.setVisibility(View.GONE);
    }
}
