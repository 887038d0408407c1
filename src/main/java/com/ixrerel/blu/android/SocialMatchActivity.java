/*
 * Links a social sign-in account to an existing password account. The account arrives as a
 * parcelable intent extra, and its email is shown beside a password field. Continue goes straight
 * to completeLogin when the session user already reports isOK. Otherwise it runs an Arkose
 * challenge, when a captcha choice and a login-enabled visible setting exist, and ArkoseCallback
 * then stores a token and calls loginWithPassword; without a challenge, a fixed token is stored
 * and login proceeds directly. A successful password login leads to AgwApi.socialMatch, which
 * updates session, analytics and download state and finishes with RESULT_OK.
 */
package com.ixrerel.blu.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.core.ArkoseVisibleHolder;
import app.core.ContentCache;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.managers.sociallogin.base.SocialAccountModel;
import com.ixrerel.blu.android.retrofit.model.CaptchaChoice;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.model.User;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
import com.ixrerel.blu.android.views.LoadingView;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputLayout;

import app.base.BaseActivity;

import validation.Validate;
import validation.ValidationError;

import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;

import arkose.ArkoseChallenge;

import app.api.AgwApi;

import managers.AnalyticsTracker;
import managers.SessionManager2;

public class SocialMatchActivity extends BaseActivity {
	/**
	 * Log tag used by showLoading, and the key passed to findCaptchaChoice.
	 */
	private static final String TAG = LoginActivity.class.getSimpleName();

	private SocialMatchActivity context;
	private MaterialToolbar toolbar;
	private LoadingView loadingView;
	@Validate(value = ValidationError.PASSWORD_EMPTY)
	private TextInputLayout passwordLayout;
	private Button continueButton;
	private Button forgotPasswordButton;
	private TextView emailView;

	/**
	 * The account handed in by the caller. It is read before initViews because its email fills
	 * emailView and is the username for the login.
	 */
	private SocialAccountModel socialAccount;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_social_match);
		context = this;

		readAccountExtra();
		initViews();
	}

	private void readAccountExtra() {
		socialAccount = getIntent().getParcelableExtra("EXTRA_SOCIAL_MODEL");
	}

	/*============ init views ======================================*/
	private void initViews() {
		toolbar = findViewById(R.id.toolbar);

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(App.getInstance().getLocalizedResources().getString(R.string.toolbar_title_social_match));

		loadingView = findViewById(R.id.lv_social_match);

		passwordLayout = findViewById(R.id.til_social_match_pw);
		continueButton = findViewById(R.id.bt_social_match_continue);
		forgotPasswordButton = findViewById(R.id.bt_social_match_forgot_pw);
		emailView = findViewById(R.id.tv_social_match_email);

		emailView.setText(socialAccount.getEmail());

		continueButton.setOnClickListener(this::onContinueClick);
		forgotPasswordButton.setOnClickListener(this::onForgotPasswordClick);
	}

	/*============ on click methods ================================*/
	private void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		Log.d(TAG, "Loading view set to visible");
	}

	private void onContinueClick(View view) {
		App.getInstance().hideKeyboard(continueButton);
		// Nothing happens unless the base class's isHelperActive returns true.
		if (isHelperActive()) {
			User user = SessionManager2.getInstance().getUser();

			// When the session user already reports isOK, the password and captcha steps are
			// skipped and the account is matched directly.
			boolean arkoseOK = user.isOK();
			if (arkoseOK) {
				completeLogin();
				return;
			}

			// Posting defers showing the loading view to a later pass of the current thread's
			// looper, instead of showing it inside the click.
			new Handler().post(this::showLoading);
			ArkoseVisibleHolder arkoseVisibleHolder = ArkoseVisibleHolder.getInstance();
			CaptchaChoice captchaChoice = findCaptchaChoice(TAG);

			// Every part must be non-null and the visible setting must enable login; if any piece
			// is missing, the code falls through to the path without a challenge.
			if (captchaChoice != null && arkoseVisibleHolder != null && arkoseVisibleHolder.getArkoseVisible() != null && arkoseVisibleHolder.getArkoseVisible().isLogin()) {
				// The challenge result comes back through ArkoseCallback, which stores the token
				// and calls loginWithPassword.
				new ArkoseChallenge.ArkoseBuilder(this)
						.build()
						.start(new ArkoseCallback(this), captchaChoice.getApiKey());
			} else {
				// A fixed marker replaces the challenge token when no challenge runs.
				SessionManager2.getInstance().setArkoseToken("ARKOSE_NOT_ACTIVE");
				loginWithPassword(false);
			}
		}
	}

	private void onForgotPasswordClick(View view) {
		// The config chooses between opening the forgot-password page in a browser, built from the
		// base URL plus path, and the in-app screen, which is prefilled with the account email.
		if (SessionManager2.getInstance().getConfig().isForgotPasswordWebRedirect()) {
			// web redirect
			String url = SessionManager2.getInstance().getConfig().getBrivolorUrl() + SessionManager2.getInstance().getConfig().getForgotPasswordUrl();
			App.getInstance().openUrl(context, url);

		} else {
			// activity redirect
			Intent intent = new Intent(context, ForgotPasswordActivity.class);
			intent.putExtra("EXTRA_EMAIL", socialAccount.getEmail());
			startActivity(intent);
		}
	}

	/**
	 * Used by the blocked-account sheet's Cancel button; it reports RESULT_CANCELED to the caller.
	 */
	private void onCancelClick(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Called from onContinueClick and from ArkoseCallback, where testing is true only after the
	 * challenge failed. The username is always the social account email; only the password is
	 * typed by the user.
	 */
	final void loginWithPassword(boolean testing) {
		loadingView.setVisibility(View.VISIBLE);

		StringBuilder username = new StringBuilder(socialAccount.getEmail());

		StringBuilder password = new StringBuilder(passwordLayout.getEditText().getText());

		AgwApi.login(username, password, testing, new BaseCallbackAgw<User>() {
			@Override
			public void onSuccess(User response) {
				completeLogin();
			}

			@Override
			public void onFailure(BaseResponseAgw baseResponse) {
				// The spinner is hidden before the null check, so a null failure response leaves
				// the screen idle with no message.
				loadingView.setVisibility(View.GONE);

				if (baseResponse == null) {
					return;
				}

				// This server code gets the blocked-account sheet. Every other failure goes
				// through showApiError.
				if ("errors.userStatusIsNotValid".equals(baseResponse.getCode())) {
					showBlockedAccountDialog(
							new BaseResponse(baseResponse.getMessage())
					);
				} else {
					showApiError(new BaseResponse(baseResponse.getMessage()));
				}
			}
		});
	}

	/**
	 * Offers Continue, which opens the web login page built from the configured base URL plus the
	 * login path, or Cancel, which leaves with RESULT_CANCELED. It also logs a blocked-account
	 * alert event.
	 */
	private void showBlockedAccountDialog(BaseResponse baseResponse) {
		loadingView.setVisibility(View.GONE);
		String url = SessionManager2.getInstance().getConfig().getBrivolorUrl() + SessionManager2.getInstance().getConfig().getLoginUrl();

		new CustomBottomSheetDialogFragment()
				.setTitle(App.getInstance().getLocalizedResources().getString(R.string.search_oops))
				.setMessage(baseResponse.getMessage())
				.setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), this::onCancelClick)
				.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonContinue), (v) -> openBrivolorUrl(url, v))
				.showSheet(getSupportFragmentManager());
		// analytics
		AnalyticsTracker.getInstance().trackEvent(
				App.getInstance().getString(R.string.action_alert),
				App.getInstance().getString(R.string.failed_due_to_account_blocked),
				AnalyticsTracker.getInstance().getUserId(),
				null);
	}

	/**
	 * Each call logs the password-failure alert event, whatever error message is shown.
	 */
	@Override
	public void showApiError(BaseResponse baseResponse) {
		loadingView.setVisibility(View.GONE);
		new CustomBottomSheetDialogFragment()
				.setMessage(baseResponse.getMessage())
				.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), SocialMatchActivity::onDialogOkClick)
				.showSheet(getSupportFragmentManager());

		AnalyticsTracker.getInstance().trackEvent(
				App.getInstance().getString(R.string.action_alert),
				App.getInstance().getString(R.string.failed_due_to_password),
				AnalyticsTracker.getInstance().getUserId(),
				null);
	}

	private void openBrivolorUrl(String url, View v) {
		App.getInstance().openUrl(context, url);
	}

	private static void onDialogOkClick(View view) {
	}

	/**
	 * Final step for both the direct path and the password path: it links the social account to
	 * the signed-in user. Retry on failure calls this method again, so it may run several times.
	 */
	private void completeLogin() {
		AgwApi.socialMatch(socialAccount, new BaseCallbackAgw<Void>() {
			@Override
			public void onSuccess(Void response) {
				loadingView.setVisibility(View.GONE);

				// Home content is flagged for a fresh request, and the contact key and user
				// identity are set, before RESULT_OK is reported.
				ContentCache.getInstance().markHomeRequested();
				App.getInstance().setTelnenixContactKey();
				App.getInstance().setUserIdentity(SessionManager2.getInstance().getUser().getUserID());

				// analytics
				AnalyticsTracker.getInstance().trackEvent(
						App.getInstance().getString(R.string.action_login_success),
						socialAccount.getPlatform().getValue().toLowerCase(),
						SessionManager2.getInstance().getUser().getUserID(),
						null);

				// Downloads resume for this user, and the same id is stored as the last user id.
				String userID = SessionManager2.getInstance().getUser().getUserID();
				App.getInstance().getPlatformConfig().resumeDownloads(userID);
				SessionManager2.getInstance().setLastUserId(userID);

				// RESULT_OK tells the caller that the match and the login both finished.
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFailure(BaseResponseAgw baseResponse) {
				loadingView.setVisibility(View.GONE);

				// Retry reruns only the match call, not the password login.
				new CustomBottomSheetDialogFragment()
						.setMessage(baseResponse.getMessage())
						.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), this::retryLogin)
						.setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), view -> onDialogCancelClick(view))
						.showSheet(getSupportFragmentManager());
			}

			private void retryLogin(View v) {
				completeLogin();
			}

			private static void onDialogCancelClick(View view) {
			}
		});
	}

	/*============ base methods ====================================*/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected String getScreenName() {
		return App.getInstance().getString(R.string.ga_screen_name_social_match);
	}

	@Override
	protected void hideProgress() {
		loadingView.setVisibility(View.GONE);
	}
}
