package com.ixrerel.blu.android;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.adjust.sdk.Adjust;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;

import java.util.Locale;

import app.api.AgwApi;
import managers.AnalyticsTracker;
import managers.SessionManager2;
import app.core.LocaleHelper;
import com.ixrerel.blu.android.utils.MemoryUtils;

/**
 * Activity class may extend this class to track screen usage.
 */
public abstract class BaseActivity extends AppCompatActivity {

    static {

        // Runs once when the class loads, before any subclass inflates a layout, so vector
        // drawables can be used from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

    }

    private int themeResId, accentResId;

    /**
     * when there is a response error.
     *
     * @param response The base response that contains error messages.
     */
    public void showResponseError(BaseResponse response) {

        // Loading is hidden first, so the dialog is not shown over the loading view.
        hideLoading();

        CustomBottomSheetDialogFragment td = new CustomBottomSheetDialogFragment();
        td.setMessage(TextUtils.isEmpty(response.getMessage()) ?
                App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected) :
                response.getMessage());
        // Confirming logs out silently, so no logout event is sent on top of the alert event
        // below.
        td.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), v -> logout(true));
        td.show(this.getSupportFragmentManager());

        // Send an event to ga with the response status and whether the access and refresh tokens are present.
        String label = String.format(Locale.US, "S: %s - AT: %s - RT: %s",
                response.getStatus(),
                TextUtils.isEmpty(SessionManager2.getInstance().getAccessToken()) ? "empty" : "present",
                TextUtils.isEmpty(SessionManager2.getInstance().getRefreshToken()) ? "empty" : "present");
        // The label holds only whether each token is empty, never the token itself; for example a
        // status of "fail" with only a refresh token gives "S: fail - AT: empty - RT: present".
        AnalyticsTracker.getInstance().sendEvent(3,
                App.getInstance().getString(R.string.action_alert),
                App.getInstance().getString(R.string.failed_due_to_refresh_token), label, 0);

    }

    @Override
    protected void attachBaseContext(Context newBase) {

        // The locale is applied to the base context before the activity uses it, so resources
        // resolve in the chosen language.
        super.attachBaseContext(LocaleHelper.getInstance().wrapContext(newBase));

    }

    /**
     * Get accent resource id.
     *
     * @return Integer value of accent resource id.
     */
    public int getAccentResId() {

        return accentResId;

    }

    /**
     * Get theme resource id.
     *
     * @return Integer value of theme resource id.
     */
    public int getThemeResId() {

        return themeResId;

    }

    /**
     * Screen width in pixels, read in onCreate (the value getThemeResId holds).
     */
    public int getScreenWidth() {

        return themeResId;

    }

    /**
     * Screen height in pixels, read in onCreate (the value getAccentResId holds).
     */
    public int getScreenHeight() {

        return accentResId;

    }

    /**
     * Check if there is a internet connection and can be shown in all activities.
     *
     * @return Return true if there is internet connection.
     */
    public boolean isConnected() {

        return App.getInstance().isNetworkConnected();

    }

    /**
     * When app configuration changes.
     *
     * @param newConfig New configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // The locale is reapplied so it is in place when super handles the new configuration.
        LocaleHelper.getInstance().wrapContext(this);

        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        themeResId = App.getInstance().getScreenWidth();

        accentResId = App.getInstance().getScreenHeight();

    }

    @Override
    protected void onPause() {

        LocaleHelper.getInstance().wrapContext(this);

        super.onPause();

        Adjust.onPause();

        App.getInstance().setInactive();

    }

    @Override
    protected void onResume() {

        MemoryUtils.logMemoryUsage();

        Log.e("ActivityName", getClass().getCanonicalName() + "");

        LocaleHelper.getInstance().wrapContext(this);

        super.onResume();
        App.getInstance().setCurrentActivity(this);
        // setCurrentActivity and setActive on resume pair with setInactive on pause.
        App.getInstance().setActive();

        Adjust.onResume();

        AnalyticsTracker.getInstance().sendScreenView(getScreenName());

    }

    /**
     * Logout called.
     */
    public void logout(boolean silent) {

        AgwApi.logout();

        // Silent logouts skip only the analytics event; the server call and all local clearing
        // still happen.
        if (!silent) {

            // Send an event to GA that account logged out.
            AnalyticsTracker.getInstance().sendEvent(3,
                    App.getInstance().getString(R.string.action_user),
                    App.getInstance().getString(R.string.logged_out),
                    SessionManager2.getInstance().getUser().getUserID(),
                    0);

        }

        // Must run before clearSession below, since it reads the current user.
        SessionManager2.getInstance().setLastUserId(SessionManager2.getInstance().getUser().getUserID());

        SessionManager2.getInstance().clearSession();

        App.getInstance().syncEuroUser();

        App.getInstance().onAppStarted();

        // Clear download list.
        App.getInstance().getDownloadManager().pauseDownloads();

        // The restart to InitActivity comes last, after preferences, downloads and app state are
        // reset.
        App.getInstance().restartTo(this, InitActivity.class);

    }

    protected abstract String getScreenName();

    protected abstract void hideLoading();

}
