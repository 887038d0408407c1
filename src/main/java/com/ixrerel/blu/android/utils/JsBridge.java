package com.ixrerel.blu.android.utils;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;

import androidx.fragment.app.DialogFragment;

import managers.AnalyticsTracker;
import managers.SessionManager2;
import app.api.AgwApi;
import app.base.BaseActivity;
import app.core.LandingPageManager;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;
import app.ui.PopUpDialogFragment;

import com.ixrerel.blu.android.AboutAppActivity;
import com.ixrerel.blu.android.PaymentWebViewActivity;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.VideoViewActivity;
import com.ixrerel.blu.android.PaymentActivity;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.enums.PaymentType;
import com.ixrerel.blu.android.enums.SStatusType;
import com.ixrerel.blu.android.retrofit.model.Content;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;
import com.ixrerel.blu.android.retrofitagw.model.User;
import com.google.gson.Gson;

/**
 * Class that handles HTML/JavaScript calls on Android.
 */
public class JsBridge {

    public static final String JAVA_SCRIPT_INTERFACE_NAME = "AndroidBrivoLorJsInterface";

	//Base activity
	BaseActivity activity;
	
	/**
	 * Constructor that sets the base activity.
	 * @param activity Base activity.
	 */
	public JsBridge(BaseActivity activity)
	{
		this.activity = activity;
	}
	
	//Javascript calls
	
	/**
	 * Accepts a content type, id, title, group, url and customUrl and calls it's respective content Launcher
	 * @param contentType Type of the content
     * @param id Content ID
     * @param title Content title
     * @param group Content is launched as a group when this equals "group"
     * @param url Url of the content
     * @param customUrl Custom url of the content
	 */
	@JavascriptInterface
    public void launchDetailActivity(final String contentType, final String id, final String title, final String group, final String url, final String customUrl) {
        // WebView invokes @JavascriptInterface methods on a background thread, not the UI thread,
        // so each entry point that touches views or activities posts its work with runOnUiThread.
        activity.runOnUiThread(() -> openContentDetail(contentType, id, title, url, customUrl, group));
    }

    /**
     * Opens the native detail page
     *
     * @param contentType Type of the content
     * @param id          Content ID
     * @param group       Content is launched as a group when this equals "group"
     * @param url         Url of the content
     * @param customUrl   Custom url of the content
     * @param title       Content Title
     */
    private void openContentDetail(String contentType, String id, String title, String url, String customUrl, String group) {
        Content content = new Content();
        content.setContentType(contentType);
        content.setId(id);
        content.setTitle(title);
        content.setUrl(url);
        content.setCustomUrl(customUrl);

        // Only the exact, case-sensitive string "group" launches as a group; any other value
        // launches a single item. group must not be null, because equals is called on it.
        content.contentLauncher(activity, group.equals("group"), true, false, null, null, null);
    }
    
    /**
	 * Called from JavaScript in case of successful mobile payment operation.
	 */
    @JavascriptInterface
    public void mobilePaymentSuccess(final String response) {
        activity.runOnUiThread(() -> handleMobilePaymentSuccess(response));
    }

    /**
     * The payment JSON is parsed here on the UI thread. The raw string is kept as well, so a retry
     * can parse it again from scratch.
     */
    private void handleMobilePaymentSuccess(String response) {
        BaseResponse baseResponse = new Gson().fromJson(response, BaseResponse.class);
        // The success dialog is not shown here. It appears only after the user refresh returns,
        // from MobilePaymentCallback.
        AgwApi.getUser(new MobilePaymentCallback(this, baseResponse, response));
    }

    /**
     * Javascript function to start native video player
     * Javascripts' parameter is url
     *
     * @param url url sent from Javascript, url of content
     */
    @JavascriptInterface
    public void openNativePlayer(final String url) {

        activity.runOnUiThread(() -> openVideoViewActivity(url));
    }

    private void openVideoViewActivity(String url) {
        Intent startVideoPlayer = new Intent(activity, VideoViewActivity.class);
        startVideoPlayer.putExtra("url", url);
        activity.startActivity(startVideoPlayer);
    }

    @JavascriptInterface
    public void launchCancelAccountActivity() {
    }

	/**
	 * Called from JavaScript in case of successful account payment operation.
	 */
    @JavascriptInterface
    public void accountPaymentUpdateSuccess(final String paymentType, final String message) {
        activity.runOnUiThread(() -> showAccountPaymentSuccess(paymentType, message));
    }

    private void showAccountPaymentSuccess(String paymentType, String message) {
        // The user is refreshed before anything is shown. On failure, the callback's retry button
        // re-enters through accountPaymentUpdateSuccess, which repeats the refresh.
        AgwApi.getUser(new AccountPaymentCallback(JsBridge.this, paymentType, message));
    }
    
    /**
	 * Called from JavaScript in case of successful BDDK payment update operation.
	 */
    @JavascriptInterface
    public void bddkPaymentUpdateSuccess(final String message) {
        activity.runOnUiThread(() -> showBddkPaymentSuccess(message));
    }

    private void showBddkPaymentSuccess(String message) {
        AgwApi.getUser(new BddkPaymentCallback(JsBridge.this, message));
    }

	/**
	 * Called from JavaScript to support customer success operation.
	 */
    @JavascriptInterface
    public void supportContactSuccess(final String message, final String buttonText) {
        activity.runOnUiThread(() -> showSupportContactDialog(message, buttonText));
    }

    /**
     * The dialog button closes AboutAppActivity, if it is alive, and then the host activity.
     */
    private void showSupportContactDialog(String message, String buttonText) {
        new CustomBottomSheetDialogFragment().setMessage(message)
                .setButton(buttonText, v -> finishAboutAndActivity(v))
                .show(activity.getSupportFragmentManager());

        // Requires a session user, because its ID is sent as the event label.
        AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.action_support_contact),
                App.getInstance().getString(R.string.success), SessionManager2.getInstance().getUser().getUserID(), null);
    }

	/**
	 * Finishes the AboutAppActivity instance, if any, and this activity.
	 */
	private void finishAboutAndActivity(View v) {
		// This static reference is null when no AboutAppActivity exists, so it is checked before
		// finish.
		if(AboutAppActivity.instance != null) {
			AboutAppActivity.instance.finish();
		}
		activity.finish();
	}
	
	/**
	 * Called from JavaScript in order to start the payment update operation.
	 */
    @JavascriptInterface
    public void updatePaymentInfo() {
        activity.runOnUiThread(this::showPaymentUpdateDialog);
    }

	/**
	 * Dismisses dialog and calls new activity intended for the payment update operation.
	 */
	private void showPaymentUpdateDialog() {
		((DialogFragment)activity.getSupportFragmentManager().findFragmentByTag(PopUpDialogFragment.DEFAULT_TAG)).dismiss();
		// The popup tagged DEFAULT_TAG was dismissed on the line above, so that popup must be
		// present when this runs.
		User user = SessionManager2.getInstance().getUser();
		Intent intent = null;
		// Defaults to 1. It drops to 0 when the status is NONE or CANCELLED, or when the payment
		// type is COUPON. Both target activities receive it under "type_service".
		int type_service = 1;
		if(user.subscriptionStatusIs(SStatusType.NONE) || user.subscriptionStatusIs(SStatusType.CANCELLED) || user.paymentTypeIs(PaymentType.COUPON)) {
			type_service = 0;
		}

		// The app config chooses the target. PaymentWebViewActivity also receives its payment-type
		// extra, always set to 0 here.
		if(SessionManager2.getInstance().getConfig().isPaymentDirectionWebview()) {
			intent = new Intent(activity, PaymentWebViewActivity.class);
			intent.putExtra(PaymentWebViewActivity.paymentTypeExtraKey, 0);
			intent.putExtra("type_service", type_service);
		}else {
			intent = new Intent(activity, PaymentActivity.class);
			intent.putExtra("type_service", type_service);
		}
        activity.startActivity(intent);
	}
	
	/**
	 * Called from JavaScript in order to dismiss an activity. If true, the user is refreshed before finishing.
	 */
    @JavascriptInterface
    public void dismissActivity(final boolean validate) {
        activity.runOnUiThread(() -> finishActivity(validate));
    }

    private void finishActivity(boolean validate) {
        // With validate set, the activity finishes only after a successful user refresh. A failed
        // refresh shows a retry dialog that calls dismissActivity(true) again.
        if (validate) {
            AgwApi.getUser(new DismissActivityCallback(JsBridge.this, validate));
        } else {
            activity.finish();
        }
    }

    /**
	 * Called from JavaScript in order to dismiss a webview dialog. If true, the user is refreshed before dismissing.
	 */
    @JavascriptInterface
    public void dismissWebView(final boolean validate) {
        activity.runOnUiThread(() -> dismissWebViewDialog(validate));
    }

    /**
     * Dismisses the webview dialog. If true, the user is refreshed before dismissing.
     */
    private void dismissWebViewDialog(boolean validate) {
        // The refreshed path null-checks the popup and dismisses it allowing state loss. This
        // direct path expects the popup to be present.
        if (validate) {
            AgwApi.getUser(new DismissWebViewCallback(JsBridge.this, validate));
        } else {
            ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(PopUpDialogFragment.DEFAULT_TAG)).dismiss();
        }
    }
	
	/**
	 * Called from JavaScript in order to send a GA event for CHURN journey.
	 */
    @JavascriptInterface
    public void sendChurnGaEvent(final int id) {

        // new Handler() binds to the calling thread's Looper, not the UI thread, so that thread
        // must have one. The tracking runs there, unlike the runOnUiThread entries above.
        new Handler().post(() -> trackChurnEvent(id));
    }

    
	/**
	 * Called from JavaScript in order to set a ga screen view for CHURN journey.
	 */
    @JavascriptInterface
    public void setChurnGaScreenView(final int id) {
        new Handler().post(() -> trackChurnScreenView(id));
    }

	/**
	 * Tracks a click event for specific pages.
	 * @param id A numeric ID to identify events/pages.
	 */
	private static void trackChurnEvent(int id) {
		// Ids 0 to 3 each send one churn event with an empty label. Any other id sends nothing.
		switch(id) {
			case 0: AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.action_churn),
						App.getInstance().getString(R.string.churn_event_go_home_from_homepage),
						"", null);
					break;
			case 1: AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.action_churn),
					App.getInstance().getString(R.string.churn_event_go_home_from_campaign_page),
					"", null);
					break;
			case 2: AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.action_churn),
						App.getInstance().getString(R.string.churn_event_accepted_campaign),
						"", null);
					break;
			case 3: AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.action_churn),
					App.getInstance().getString(R.string.churn_event_launch_cancel_reason),
					"", null);
					break;
		}
	}
	
	/**
	 * Tracks a screen view for specific pages.
	 * @param id A numeric ID to identify events/pages.
	 */
	private static void trackChurnScreenView(int id) {
		// Only ids 0 and 1 record a screen view. Other ids are ignored.
		switch(id) {
		case 0: AnalyticsTracker.getInstance().sendScreenView(App.getInstance().getString(R.string.ga_screen_name_churn_homepage));
				break;
		case 1: AnalyticsTracker.getInstance().sendScreenView(App.getInstance().getString(R.string.ga_screen_name_churn_campaign_page));
				break;
		}
	}

    /**
     * Runs directly on the bridge thread and returns its value synchronously to JavaScript.
     * Returns "" when no "creditCardmonthly" control exists. Cancelled users get the description;
     * everyone else gets the trial description.
     */
    @JavascriptInterface
    public String getCampaignText() {
        if (LandingPageManager.getInstance().getControl("creditCardmonthly") != null) {
            if (SessionManager2.getInstance().getUser().subscriptionStatusIs(SStatusType.CANCELLED)) {
                return LandingPageManager.getInstance().getControl("creditCardmonthly").getDescription();
            }
            return LandingPageManager.getInstance().getControl("creditCardmonthly").getTrialDescription();
        }
        return "";
    }

}
