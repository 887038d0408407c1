/*
 * Serves as the shared parent of the app's screens: onCreate caches screen metrics from App and
 * may show two config-driven pop-ups, and the lifecycle overrides keep the locale wrapped, mark
 * the app active or inactive and send page views. It offers helpers for hiding and showing tagged
 * fragments, error sheets whose OK ends in a logout and restart, a suspended-subscription notice,
 * and web dialogs whose URLs come from the configured base URL plus the session's tokens. Session,
 * user and config state all come from the SessionManager2 and App singletons rather than from
 * fields here. Subclasses supply getScreenName, which onResume reports, and hideProgress, which
 * every error path calls before it shows a sheet.
 */
package app.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import lorravia.statsv3.LorraViaStats;
import lorravia.statsv3.model.Base;
import lorravia.statsv3.model.PageView;

import app.core.LocaleHelper;

import com.bumptech.glide.Glide;
import com.ixrerel.blu.android.InitActivity;
import com.ixrerel.blu.android.PaymentInfoActivity;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.WhoWatchActivity;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.enums.SStatusType;
import com.ixrerel.blu.android.managers.sociallogin.base.SocialLogin;
import com.ixrerel.blu.android.managers.sociallogin.facebook.FacebookLogin;
import com.ixrerel.blu.android.managers.sociallogin.google.GoogleLogin;
import com.ixrerel.blu.android.retrofit.model.AvodInfo;
import com.ixrerel.blu.android.retrofit.model.CaptchaChoice;
import com.ixrerel.blu.android.retrofit.model.PopUpPoster;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;
import com.ixrerel.blu.android.utils.DateUtils;
import com.ixrerel.blu.android.utils.MemoryUtils;

import app.api.AgwApi;

import java.util.List;
import java.util.Locale;

import app.helper.ActivityHelper;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.ui.BaseFragment;
import app.ui.ErrorDialog;
import app.ui.PopUpDialogFragment;

import managers.SessionManager2;
import managers.AnalyticsTracker;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Copied from App once in onCreate and never refreshed, not even by onConfigurationChanged, so
     * after a rotation they keep the values from creation time.
     */
    private int screenWidth, screenHeight;
    private int statusBarHeight;
    /**
     * Derived in onCreate as the real display height minus the usable screen height.
     */
    private int navigationBarHeight;
    /**
     * Created in onCreate, so isHelperActive may only be called after onCreate has run.
     */
    private ActivityHelper activityHelper;

    // Drops saved fragment state so fragments are not restored on recreation
    private Bundle clearSavedFragments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }

        return savedInstanceState;
    }

    /**
     * Adapts logoutUser to a click-listener signature for the error sheet. It passes true, so this
     * logout records no logout analytics event.
     */
    private void logoutFromDialog(View view) {
        logoutUser(true);
    }

    /**
     * Walks the manager's fragments in list order and returns the first one that is a BaseFragment
     * and visible. Other fragment types are skipped, and the result is null when none qualifies,
     * so callers hide nothing in that case.
     */
    private Fragment findVisibleContentFragment(
            @NonNull FragmentManager fm
    ) {
        List<Fragment> fragments = fm.getFragments();
        if (!fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof BaseFragment) {
                    if (fragment.isVisible()) {
                        return fragment;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Does nothing once the activity is finishing. The size is based on the shorter side: in
     * landscape 2400x1080 the window becomes 1080 wide and 972 (1080 * 0.9) tall; in portrait
     * 1080x2400 it becomes 1080 wide and 1800 (2400 * 0.75) tall.
     */
    private void showDialogSized(AlertDialog dialog) {
        if (!isFinishing()) {
            dialog.show();
            if (getScreenWidth() > getScreenHeight()) {
                dialog.getWindow().setLayout(getScreenHeight(), (int) (getScreenHeight() * 0.9));
            } else {
                dialog.getWindow().setLayout(getScreenWidth(), (int) (getScreenHeight() * 0.75));
            }
        }
    }

    /**
     * finishAffinity closes this task's activities, so back from WhoWatchActivity does not return
     * to the screen that showed the error.
     */
    private void goToWhoWatch(View view) {
        Intent profileIntent = new Intent(this, WhoWatchActivity.class);
        startActivity(profileIntent);
        finishAffinity();
    }

    /**
     * Hiding the previously visible content fragment in the same transaction as the add means only
     * the new fragment is shown afterwards. commitAllowingStateLoss lets the change run even after
     * state has been saved.
     */
    private void addFragment(@NonNull FragmentManager fm, @IdRes int container, @NonNull Fragment fragment, @NonNull String tag, @Nullable Fragment visibleCF) {
        FragmentTransaction transaction = fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_NONE);
        if (visibleCF != null) {
            transaction.hide(visibleCF);
        }
        transaction.add(container, fragment, tag).commitAllowingStateLoss();
    }

    private void removeFragment(@NonNull FragmentManager fm, @NonNull Fragment fragment) {
        fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    /**
     * Mirrors addFragment for a fragment that is already added: one transaction hides the old one
     * and shows the target.
     */
    private void showFragment(@NonNull FragmentManager fm, @NonNull Fragment fragment, @Nullable Fragment visibleCF) {
        FragmentTransaction transaction = fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_NONE);
        if (visibleCF != null) {
            transaction.hide(visibleCF);
        }
        transaction.show(fragment).commitAllowingStateLoss();
    }

    /**
     * Shows the info only when ads are visible for the user, the config has an AvodInfo, this
     * activity's simple class name is in its where list, the ordinal of the user's subscription
     * status is in its userStatus list, and the user is allowed. The ordinal is matched, so the
     * config's numbers must follow the enum's declaration order. showAvodInfoIfDue then applies
     * the content and timing checks.
     */
    private void showAvodInfoIfAllowed() {
        if (!SessionManager2.getInstance().getUser().isAdsVisible()) {
            return;
        }

        if (SessionManager2.getInstance().getConfig().getAvodInfo() != null
                && SessionManager2.getInstance().getConfig().getAvodInfo().getWhere().contains(this.getClass().getSimpleName())
                && SessionManager2.getInstance().getConfig().getAvodInfo().getUserStatus().contains(SessionManager2.getInstance().getUser().getSubscriptionStatus().ordinal())
                && SessionManager2.getInstance().getUser() != null
                && SessionManager2.getInstance().getUser().isAllowed()) {
            showAvodInfoIfDue(SessionManager2.getInstance().getConfig().getAvodInfo(), this);
        }
    }

    /**
     * Uses the same where and userStatus matching as showAvodInfoIfAllowed but without the
     * ads-visible and allowed checks.
     */
    private void showPopUpPosterIfAllowed() {
        if (SessionManager2.getInstance().getConfig().getPopUpPoster() != null
                && SessionManager2.getInstance().getConfig().getPopUpPoster().getWhere().contains(this.getClass().getSimpleName())
                && SessionManager2.getInstance().getConfig().getPopUpPoster().getUserStatus().contains(SessionManager2.getInstance().getUser().getSubscriptionStatus().ordinal())) {
            showPopUpPosterIfDue(SessionManager2.getInstance().getConfig().getPopUpPoster(), this);
        }
    }

    /**
     * Builds a non-cancelable, title-less dialog with a transparent background. Only its button
     * dismisses it. Tapping the underlined sub-description opens the forward-info URL and leaves
     * the dialog open.
     */
    private void showAvodInfoDialog(AvodInfo avodInfo, BaseActivity activity) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.avod_info_dialog);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(false);
        // Starts from the window's current attributes and overrides only position and size, so the
        // dialog sits at the top, spans the full width and wraps its content in height.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.gravity = Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        TextView avodInfoTitle = dialog.findViewById(R.id.avod_info_title_tv);
        TextView avodInfoContent = dialog.findViewById(R.id.avod_info_content_tv);
        TextView avodInfoSubDescription = dialog.findViewById(R.id.avod_info_sub_description_tv);
        AppCompatButton avodInfoButton = dialog.findViewById(R.id.avod_info_button);

        avodInfoTitle.setText(avodInfo.getAvodInfoTitle());
        avodInfoContent.setText(avodInfo.getAvodInfoDescription());
        String content = avodInfo.getAvodInfoSubDescription();
        // The whole text gets an underline. showAvodInfoIfDue only calls this method with a
        // non-empty sub-description, so the span range is never empty.
        SpannableString spanString = new SpannableString(content);
        spanString.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        avodInfoSubDescription.setText(spanString);
        avodInfoButton.setText(avodInfo.getAvodInfoButtonText());

        dialog.findViewById(R.id.avod_info_sub_description_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String kvkkUrl = avodInfo.getAvodInfoForwardInfoUrl();
                App.getInstance().openUrl(activity, kvkkUrl);
            }
        });

        dialog.findViewById(R.id.avod_info_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Builds a non-cancelable poster dialog that fills the window with a 20-pixel x/y offset. It
     * closes only through the try-watch button or the close button.
     */
    private void showPopUpPosterDialog(PopUpPoster popUpPoster, BaseActivity activity) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.free_watch_poster);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(false);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.x = 20;
        layoutParams.y = 20;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(layoutParams);
        TextView avodInfoTitle = dialog.findViewById(R.id.poster_watch_title_tv);
        TextView avodInfoContent = dialog.findViewById(R.id.poster_watch_content_tv);
        AppCompatButton tryWatchButton = dialog.findViewById(R.id.try_watch_button);
        ImageView posterImageView = dialog.findViewById(R.id.poster_image_view);

        avodInfoTitle.setText(popUpPoster.getPopUpPosterTitle());
        avodInfoContent.setText(popUpPoster.getPopUpPosterDescription());
        tryWatchButton.setText(popUpPoster.getPopUpPosterButtonText());

        // Example: with a service image URL B and image id X, the result is B + "/100/1020x2034/"
        // + X.
        String posterUrl = SessionManager2.getInstance().getConfig().getServiceImageUrl()
                + String.format("/100/%sx%s/", Integer.valueOf(1020), Integer.valueOf(2034))
                + popUpPoster.getPopUpPosterImageId();

        // Glide is bound to the application, not to this activity. RESOURCE disk caching stores
        // the decoded image, so later showings can load it from disk.
        Glide.with(App.getInstance()).load(posterUrl).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(posterImageView);

        dialog.findViewById(R.id.try_watch_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the URL opens. Tokens are appended with "&",
                // which presumes the configured poster URL already has a query part. Each token is
                // added only when it is non-empty.
                dialog.dismiss();
                String tryWatchUrl = popUpPoster.getPopUpPosterUrl();
                if (!TextUtils.isEmpty(SessionManager2.getInstance().getAccessToken())) {
                    tryWatchUrl += "&token=" + SessionManager2.getInstance().getAccessToken();
                }
                if (!TextUtils.isEmpty(SessionManager2.getInstance().getRefreshToken())) {
                    tryWatchUrl += "&rtoken=" + SessionManager2.getInstance().getRefreshToken();
                }

                App.getInstance().openUrl(activity, tryWatchUrl);
            }
        });

        dialog.findViewById(R.id.close_poster_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * onResume reports this name as the page view and screen view on every resume.
     */
    protected abstract String getScreenName();

    /**
     * Every error or notice path here calls this first, so a spinner never stays on screen under a
     * sheet.
     */
    protected abstract void hideProgress();

    /**
     * Returns the tagged fragment only when its view has been created, and null when the tag is
     * unknown or the view does not exist yet.
     */
    public Fragment findFragmentByTagWithView(@NonNull FragmentManager fm, @NonNull String tag) {
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment != null && fragment.getView() != null) {
            return fm.findFragmentByTag(tag);
        }

        return null;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void showWebDialog(String pathExpression, View view) {
        App.getInstance().hideKeyboard(view);
        AlertDialog dialog = new AlertDialog.Builder(BaseActivity.this).create();
        dialog.setCancelable(true);
        View content = getLayoutInflater().inflate(R.layout.dialog_web_view, null);
        WebView webViewDialogWebView = content.findViewById(R.id.wv_dialog_web_view);
        webViewDialogWebView.setBackgroundColor(Color.TRANSPARENT);
        webViewDialogWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webViewDialogWebView.getSettings().setJavaScriptEnabled(true);
        // The width ratio comes from a string resource, so a value that is not a float makes
        // parseFloat throw. The minimum width is the shorter screen side times the ratio: a
        // portrait width of 1080 with a ratio of 0.9 gives 972.
        float dialogWidthRatio = Float.parseFloat(App.getInstance().getString(R.string.dialogWidthRatio));
        if (getScreenWidth() > getScreenHeight()) {
            content.setMinimumWidth((int) (getScreenHeight() * dialogWidthRatio));
            webViewDialogWebView.setMinimumWidth((int) (getScreenHeight() * dialogWidthRatio));
        } else {
            content.setMinimumWidth((int) (getScreenWidth() * dialogWidthRatio));
            webViewDialogWebView.setMinimumWidth((int) (getScreenWidth() * dialogWidthRatio));
        }

        dialog.setView(content);

        String url = SessionManager2.getInstance().getConfig().getBrivolorUrl();
        url += pathExpression + "&platform=" + SessionManager2.getInstance().getPlatform();

        if (SessionManager2.getInstance().getUser().isOK()) {
            url += "&token=" + SessionManager2.getInstance().getAccessToken();
            if (!TextUtils.isEmpty(SessionManager2.getInstance().getRefreshToken())) {
                url += "&rtoken=" + SessionManager2.getInstance().getRefreshToken();
            }
            if (!TextUtils.isEmpty(SessionManager2.getInstance().getAbVariant())) {
                url += "&abVariant=" + SessionManager2.getInstance().getAbVariant();
            }
        }

        webViewDialogWebView.loadUrl(url);
        // Showing is posted through runOnUiThread, and showDialogSized then skips it if the
        // activity is finishing.
        runOnUiThread(() -> showDialogSized(dialog));
        App.getInstance().hideKeyboard(content);
    }

    /**
     * Scans the configured captcha choices without stopping early, so when several entries share
     * the screen name the last one wins. It returns null when the list is null, empty or has no
     * match.
     */
    public CaptchaChoice findCaptchaChoice(String screenName) {
        CaptchaChoice captchaChoice = null;
        if (SessionManager2.getInstance().getConfig().getCaptchaChoiceScreensArkose() != null
                && !SessionManager2.getInstance().getConfig().getCaptchaChoiceScreensArkose().isEmpty()) {
            for (CaptchaChoice choice : SessionManager2.getInstance().getConfig().getCaptchaChoiceScreensArkose()) {
                if (choice.getScreenName().equals(screenName)) {
                    captchaChoice = choice;
                }
            }
        }
        return captchaChoice;
    }

    /**
     * Logs out against the API first, then from both social login providers. The user id is stored
     * as the last user id before clearSession runs. The code then resets the contact key, profile
     * tag and user identity, pauses downloads, marks the session logged out, and finally restarts
     * the app at InitActivity.
     */
    public void logoutUser(boolean isSilentOperation) {
        AgwApi.logout();
        SocialLogin.getInstance().logout(this, new GoogleLogin(this, App.getInstance().getGoogleLoginServerId()));
        SocialLogin.getInstance().logout(this, new FacebookLogin());
        // Only a user-initiated logout is tracked. Logouts caused by errors pass true and record
        // no event.
        if (!isSilentOperation) {
            AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.action_user), App.getInstance().getString(R.string.logged_out), SessionManager2.getInstance().getUser().getUserID(), null);
        }
        SessionManager2.getInstance().setLastUserId(SessionManager2.getInstance().getUser().getUserID());
        SessionManager2.getInstance().clearSession();
        App.getInstance().setTelnenixContactKey();
        App.getInstance().clearTelnenixProfileTag();
        App.getInstance().setUserIdentity("");
        App.getInstance().getDownloadManager().pauseDownloads();
        SessionManager2.getInstance().setLoggedIn(false);
        App.getInstance().restartToActivity(this, InitActivity.class);
    }

    /**
     * An API error that ends the session (e.g. the tokens could not be refreshed). The gateway
     * client reports it to the current screen here; onRequestError decides what the screen does.
     */
    public void showApiError(BaseResponse baseResponse) {
        onRequestError(baseResponse);
    }

    /**
     * Routes to showApiError, so both entry points end in onRequestError and an override there
     * covers both.
     */
    public void showResponseError(BaseResponse baseResponse) {
        showApiError(baseResponse);
    }

    /**
     * By default: the error sheet, whose OK logs the user out (restart at InitActivity). The launcher
     * overrides it, because it signs out and goes on starting instead of restarting itself.
     */
    public void onRequestError(BaseResponse baseResponse) {
        hideProgress();
        ErrorDialog dialog = new ErrorDialog();
        // An empty or null server message falls back to the localized unexpected-error text.
        String message = TextUtils.isEmpty(baseResponse.getMessage()) ? App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected) : baseResponse.getMessage();
        dialog
                .setMessage(message)
                .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), this::logoutFromDialog)
                .showSheet(getSupportFragmentManager());
        // Only report whether the tokens are present, never their values
        String description = String.format(Locale.US, "S: %s - AT: %s - RT: %s", baseResponse.getStatus(),
                TextUtils.isEmpty(SessionManager2.getInstance().getAccessToken()) ? "none" : "set",
                TextUtils.isEmpty(SessionManager2.getInstance().getRefreshToken()) ? "none" : "set");
        // The event carries the status and the presence of each token, recorded under the
        // refresh-token failure label.
        AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.action_alert), App.getInstance().getString(R.string.failed_due_to_refresh_token), description, null);
    }

    /**
     * Called before playback for a user whose subscription is suspended: the suspension notice,
     * whose button opens the payment information screen. Returns true when it handled the case,
     * so the caller stops (a suspended subscription does not play).
     */
    public boolean handleSuspendedSubscription() {
        // Returns false at once for any other subscription status, without touching progress or
        // the UI.
        if (!SessionManager2.getInstance().getUser().subscriptionStatusIs(SStatusType.SUSPENDED)) {
            return false;
        }
        hideProgress();
        // The positive button opens payment information through openPaymentInfo. The current
        // screen stays open underneath, so the user can come back to it.
        new ErrorDialog()
                .setTitle(App.getInstance().getLocalizedResources().getString(R.string.notification_account_expire_suspend_title))
                .setMessage(App.getInstance().getLocalizedResources().getString(R.string.notification_account_expire_body))
                .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonGoToMyAccount), this::openPaymentInfo)
                .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), v -> { })
                .showSheet(getSupportFragmentManager());
        return true;
    }

    private void openPaymentInfo(View view) {
        startActivity(new Intent(this, PaymentInfoActivity.class));
    }

    /**
     * Hides progress and shows a sheet whose OK starts WhoWatchActivity and clears the task
     * through goToWhoWatch.
     */
    public void showProfileNotFound() {
        hideProgress();
        String text = App.getInstance().getLocalizedResources().getString(R.string.profile_not_found);

        ErrorDialog dialog = new ErrorDialog();
        dialog.setMessage(text).setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), this::goToWhoWatch).showSheet(getSupportFragmentManager());
    }

    /**
     * Does nothing when the manager is destroyed or no fragment has the tag. A top-level fragment
     * (one with no parent) also triggers onBackPressed after the remove is committed, which in
     * turn updates the stats trigger. Nested fragments are only removed.
     */
    public void popFragmentByTag(@NonNull FragmentManager fm, @Nullable String tag) {
        if (fm.isDestroyed()) {
            return;
        }

        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment != null) {
            removeFragment(fm, fragment);
            if (fragment.getParentFragment() == null) {
                onBackPressed();
            }
        }
    }

    /**
     * A PUSH trigger is kept as it is. Any other trigger is reset to DEFAULT and rebuilt, so a
     * push-opened session keeps its attribution across back presses and finishes.
     */
    public void updateStatsTrigger() {
        if (!LorraViaStats.getInstance().getBase().uponBase().getTrigger().equals(Base.BaseBuilder.Trigger.PUSH)) {
            LorraViaStats.getInstance().getBase().uponBase().setTrigger(Base.BaseBuilder.Trigger.DEFAULT).build();
        }
    }

    /**
     * The info is due once the stored shown time plus the interval in seconds lies strictly before
     * now. Example: shown at 1,000,000 ms with a 3600 s interval gives 4,600,000 ms, so it shows
     * only when the current time is past that. The new shown time is saved before the dialog is
     * built.
     */
    public void showAvodInfoIfDue(AvodInfo avodInfo, BaseActivity activity) {
        long currentTime = DateUtils.currentDate().getTime();
        long endTimeForBannerDialog = SessionManager2.getInstance().getAvodInfoShownTime() + (avodInfo.getAvodInfoTimeInterval() * 1000L);

        if (avodInfo.isShowAvodInfoDialog() &&
                !TextUtils.isEmpty(avodInfo.getAvodInfoTitle()) &&
                !TextUtils.isEmpty(avodInfo.getAvodInfoDescription()) &&
                !TextUtils.isEmpty(avodInfo.getAvodInfoSubDescription()) &&
                !TextUtils.isEmpty(avodInfo.getAvodInfoButtonText()) &&
                endTimeForBannerDialog < currentTime) {
            SessionManager2.getInstance().setAvodInfoShownTime(currentTime);
            showAvodInfoDialog(avodInfo, activity);
        }

    }

    /**
     * Shows a non-cancelable web pop-up only when the user isOK, the config enables the card
     * control and the user has a closed card. It returns true in that case so the caller can stop,
     * and false otherwise.
     */
    public boolean showBddkCardDialog() {

        if (SessionManager2.getInstance().getUser().isOK()
                && SessionManager2.getInstance().getConfig().isBddkCardControl()
                && SessionManager2.getInstance().getUser().isClosedCard()) {
            // The random number makes each URL different on every call. The refresh token is added
            // only if it is non-empty.
            String editBddkUrl = SessionManager2.getInstance().getConfig().getBrivolorUrl()
                    + SessionManager2.getInstance().getConfig().getBddkAnnouncementUrl() + "?platform="
                    + SessionManager2.getInstance().getPlatform() + "&token=" + SessionManager2.getInstance().getAccessToken()
                    + "&r=" + Math.random();

            if (!TextUtils.isEmpty(SessionManager2.getInstance().getRefreshToken())) {
                editBddkUrl += "&rtoken=" + SessionManager2.getInstance().getRefreshToken();
            }

            PopUpDialogFragment dialog = new PopUpDialogFragment(
                    this,
                    editBddkUrl,
                    null,
                    null,
                    PopUpDialogFragment.TYPE_WEB
            );
            dialog.setPopUpCancelable(false);
            dialog.setKeyListenerEnabled(true);
            dialog.show(getSupportFragmentManager(), PopUpDialogFragment.DEFAULT_TAG);

            return true;
        }

        return false;

    }

    /**
     * A tag that is already added reuses the existing fragment, and the passed fragment is then
     * ignored. For example, calling twice with tag "home" adds the first instance and afterwards
     * only re-shows it, hiding whichever content fragment is visible.
     */
    public void showOrAddFragment(@NonNull FragmentManager fm, @NonNull Fragment fragment, @IdRes int container, @NonNull String tag) {
        if (fm.isDestroyed()) {
            return;
        }

        Fragment visibleCF = findVisibleContentFragment(fm);
        Fragment addedFragment = fm.findFragmentByTag(tag);
        if (addedFragment == null) {
            addFragment(fm, container, fragment, tag, visibleCF);
        } else {
            showFragment(fm, addedFragment, visibleCF);
        }
    }

    /**
     * Uses the same timing rule as showAvodInfoIfDue, but with the poster's own shown time and
     * interval. It also requires a non-empty image id, since the image URL is built from it.
     */
    public void showPopUpPosterIfDue(PopUpPoster popUpPoster, BaseActivity activity) {
        long currentTime = DateUtils.currentDate().getTime();
        long endTimeForBannerDialog = SessionManager2.getInstance().getPopUpPosterShownTime() + (popUpPoster.getPopUpPosterTimeInterval() * 1000L);

        if (popUpPoster.isShowPopUpPoster() &&
                !TextUtils.isEmpty(popUpPoster.getPopUpPosterTitle()) &&
                !TextUtils.isEmpty(popUpPoster.getPopUpPosterDescription()) &&
                !TextUtils.isEmpty(popUpPoster.getPopUpPosterImageId()) &&
                !TextUtils.isEmpty(popUpPoster.getPopUpPosterButtonText()) &&
                endTimeForBannerDialog < currentTime) {
            SessionManager2.getInstance().setPopUpPosterShownTime(currentTime);
            showPopUpPosterDialog(popUpPoster, activity);
        }

    }

    /**
     * The stats trigger is updated after the activity has been marked finishing.
     */
    @Override
    public void finish() {
        super.finish();
        updateStatsTrigger();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to SocialLogin whatever the request code, so social login
        // flows started from any screen complete here.
        SocialLogin.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        updateStatsTrigger();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // The locale wrap runs before the superclass handles the new configuration.
        LocaleHelper.getInstance().wrapContext(this);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Saved fragment state is removed before super.onCreate, so no fragments are recreated and
        // each subclass must add its fragments again. The poster check runs before the AVOD check,
        // so both can appear in one onCreate.
        super.onCreate(clearSavedFragments(savedInstanceState));
        screenWidth = App.getInstance().getScreenWidth();
        screenHeight = App.getInstance().getScreenHeight();
        statusBarHeight = App.getInstance().getStatusBarHeight();
        // Example: a real height of 2400 and a usable height of 2274 give a navigation bar height
        // of 126.
        navigationBarHeight = App.getInstance().getRealHeight() - screenHeight;
        activityHelper = new ActivityHelper(this);
        showPopUpPosterIfAllowed();
        showAvodInfoIfAllowed();
    }

    @Override
    protected void onPause() {
        LocaleHelper.getInstance().wrapContext(this);
        super.onPause();
        com.adjust.sdk.Adjust.onPause();
        // The app is marked inactive on every pause. The next screen's onResume marks it active
        // again.
        App.getInstance().markInactive();
    }

    @Override
    protected void onResume() {
        // Registers this screen as the current activity before sending page views. Two stats
        // models and the analytics tracker each receive getScreenName(), and the newer model also
        // gets the push content id.
        MemoryUtils.logMemoryUsage();
        LocaleHelper.getInstance().wrapContext(this);
        super.onResume();
        App.getInstance().setCurrentActivity(this);
        App.getInstance().markActive();
        com.adjust.sdk.Adjust.onResume();
        new PageView.PageViewBuilder().setScreenName(getScreenName()).setPushCampaign(App.getInstance().getContentId()).build().sendPageView();
        new lorravia.stats.model.PageView.PageViewBuilder().setScreenName(getScreenName()).build().sendPageView();
        AnalyticsTracker.getInstance().sendScreenView(getScreenName());
    }

    protected void registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filter, boolean exported) {
        // The exported flag is passed only when both the device and the app's target SDK are API
        // 34 or higher. In every other case the two-argument overload is used and the exported
        // argument has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            context.registerReceiver(receiver, filter, exported ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getNavigationBarHeight() {
        return navigationBarHeight;
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Delegates to the helper created in onCreate.
     */
    public boolean isHelperActive() {
        return activityHelper.isActive();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context before super makes this activity's resources resolve in the
        // locale chosen by LocaleHelper from the start.
        super.attachBaseContext(LocaleHelper.getInstance().wrapContext(newBase));
    }
}
