/*
 * Collects an email address and asks the AGW API to send a password reset, returning the address
 * as EXTRA_EMAIL with RESULT_OK once the server accepts. A prefilled address may arrive in that
 * same extra. While the user types, a horizontal list of domain suggestions appears once there is
 * text before an @. A global layout listener moves that list just above the on-screen keyboard and
 * hides it when the keyboard closes. Sending may first run an Arkose challenge whose callback then
 * calls submitResetEmail; otherwise the request goes out directly, and submitResetEmail checks the
 * address format before any request.
 */
package com.ixrerel.blu.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.ui.adapter.DomainSuggestionAdapter;
import app.api.AgwApi;
import app.base.BaseActivity;
import app.core.ArkoseVisibleHolder;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.model.CaptchaChoice;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
import com.ixrerel.blu.android.views.DynamicSpacingRecyclerView;
import com.ixrerel.blu.android.views.LoadingView;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputLayout;

import arkose.ArkoseChallenge;
import validation.Validate;
import validation.ValidationError;
import managers.AnalyticsTracker;
import managers.SessionManager2;

public class ForgotPasswordActivity extends BaseActivity {

	/**
	 * Set in onCreate before setupViews, which passes it as the context for the list's layout
	 * manager and adapter.
	 */
	private ForgotPasswordActivity selfActivity;
	public static final String TAG = ForgotPasswordActivity.class.getSimpleName();
	private ViewGroup rootView;
	private MaterialToolbar toolbar;
	LoadingView loadingView;
	@Validate(ValidationError.EMAIL)
	TextInputLayout emailInputLayout;
	private Button sendButton;
	private DynamicSpacingRecyclerView domainSuggestionList;

	private DomainSuggestionAdapter domainAdapter;

	private String prefillEmail;
	/**
	 * Holds the last keyboard state seen by onKeyboardLayoutChanged, so the list is moved or
	 * hidden only when that state changes rather than on every layout pass.
	 */
	boolean keyboardOpen = false;

	private void readEmailExtra() {
		Intent intent = getIntent();
		prefillEmail = intent.getStringExtra("EXTRA_EMAIL");
	}

	/**
	 * Depends on prefillEmail, so readEmailExtra must run first; the adapter starts with whatever
	 * text the prefill put in the field.
	 */
	private void setupViews(){
		rootView = findViewById(android.R.id.content);

		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(App.getInstance().getLocalizedResources().getString(R.string.toolbar_title_forgot_password));

		loadingView = findViewById(R.id.loading_view);
		emailInputLayout = findViewById(R.id.til_forgot_password_email);
		sendButton = findViewById(R.id.bt_forgot_password_send);
		domainSuggestionList = findViewById(R.id.rv_forgot_password_domain_suggestion);

		if (!TextUtils.isEmpty(prefillEmail)) {
			emailInputLayout.getEditText().setText(prefillEmail);
		}

		sendButton.setOnClickListener(this::onSendClicked);

		domainSuggestionList.setLayoutManager(new LinearLayoutManager(selfActivity, LinearLayoutManager.HORIZONTAL, false));
		domainSuggestionList.setCustomItemDecoration(App.getInstance().dpToPx(App.getInstance().pxToDp(R.dimen.dividerSize)));

		domainAdapter = new DomainSuggestionAdapter(selfActivity, emailInputLayout.getEditText().getText().toString());
		domainAdapter.setClickListener(this::onDomainSuggestionSelected);
		domainSuggestionList.setAdapter(domainAdapter);

		emailInputLayout.getEditText().addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//Check if text has more than one @ , if it does trim last one
				if (s.toString().contains("@")) {
					// Removes a trailing @ only when another @ comes before it. For a@b@ the first
					// @ is at 1, the length 4 is more than 2 and the text ends with @, so the @ at
					// index 3 is deleted, leaving a@b. A lone trailing @, as in a@, is kept
					// because the length 2 is not more than 2.
					int firstIndexOfAt = s.toString().indexOf("@");
					if((s.length() > firstIndexOfAt+1) && s.toString().endsWith("@")) {
						int lastIndexOfAt = s.toString().lastIndexOf("@");
						emailInputLayout.getEditText().getEditableText().delete(lastIndexOfAt, lastIndexOfAt+1);
					}
				}



				// Suggestions show only when there is text before the @: a@ shows them with the
				// domain set to the trimmed text, while @x hides them.
				if (s.toString().contains("@") && !s.toString().trim().substring(0, s.toString().trim().indexOf("@")).isEmpty()) {
					domainAdapter.setDomain(s.toString().trim());
					domainAdapter.notifyDataSetChanged();

					domainSuggestionList.setVisibility(View.VISIBLE);
				} else {
					domainSuggestionList.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
		});

		emailInputLayout.getEditText().setOnFocusChangeListener(this::onEmailFocusChanged);

		observeLayoutChanges();
	}

	/**
	 * Runs the send flow only when isHelperActive returns true; it hides the keyboard, queues the
	 * loading overlay, then picks between the Arkose challenge and a direct request.
	 */
	private void onSendClicked(View view) {
		App.getInstance().hideKeyboard(sendButton);
			if (!isHelperActive()) {
				return;
			}
			emailInputLayout.getEditText().clearFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			// Posting shows the overlay only after the current click event has finished.
			new Handler().post(this::showLoading);

			ArkoseVisibleHolder arkoseVisibleHolder = ArkoseVisibleHolder.getInstance();
			CaptchaChoice captchaChoice = findCaptchaChoice(TAG);
			// The challenge runs only when a captcha choice is found for this screen's TAG and the
			// Arkose settings are present and enabled for forgot password. In every other case, a
			// fixed marker token is stored and the request is sent without a challenge.
			if (captchaChoice != null && arkoseVisibleHolder != null && arkoseVisibleHolder.getArkoseVisible() != null && arkoseVisibleHolder.getArkoseVisible().isForgotPassword()) {

				new ArkoseChallenge.ArkoseBuilder(this).build().start(new ForgotPasswordArkoseCallback(this), captchaChoice.getApiKey());

			} else {
				SessionManager2.getInstance().setArkoseToken("ARKOSE_NOT_ACTIVE");
				submitResetEmail(false);
			}
	}

	private void onDomainSuggestionSelected(int position) {
		// Replaces the field with the formatted suggestion and moves the cursor to its end; the
		// analytics event records the chosen suggestion and the adapter's domain text.
		emailInputLayout.getEditText().setText(domainAdapter.formatSuggestion(position));
		emailInputLayout.getEditText().setSelection(emailInputLayout.getEditText().getText().toString().length());

		AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.action_forgot_password_domain_suggestion),
				domainAdapter.getSuggestions().get(position),
				domainAdapter.getDomain(), null);
	}

	private void onEmailFocusChanged(View view, boolean hasFocus) {
		if (!hasFocus) {
			domainSuggestionList.setVisibility(View.GONE);
		} else {
			// Looks for an @ after the first character of the trimmed text: a@ shows the list,
			// while @ or @x alone does not.
			if (emailInputLayout.getEditText().getText().toString().trim().length() > 1
					&& emailInputLayout.getEditText().getText().toString().trim().substring(1).contains("@")) {
				domainSuggestionList.setVisibility(View.VISIBLE);
			} else {
				domainSuggestionList.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Called on every global layout pass. The keyboard counts as open when it covers more than 15%
	 * of the root view's height; for example, with a 2000-pixel screen and a visible frame ending
	 * at 1200, the 800 covered exceeds 300.
	 */
	private void onKeyboardLayoutChanged(int domainsListHeight, int topMargin) {
		Rect r = new Rect();
		rootView.getWindowVisibleDisplayFrame(r);

		int screenHeight = rootView.getRootView().getHeight();
		int keyboardHeight = screenHeight - r.bottom;

		// Determine keyboard visibility
		if (keyboardHeight > screenHeight * 0.15) {
			if (!keyboardOpen) {
				keyboardOpen = true;

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) domainSuggestionList.getLayoutParams();
				// Places the list just above the keyboard: with the frame ending at 1200, a list
				// height of 100 and a margin of 10, the top margin becomes 1090.
				params.topMargin = r.bottom - domainsListHeight - topMargin;
				domainSuggestionList.requestLayout();

				// Shows the list again only if the field still has focus and the same @ rule as
				// onEmailFocusChanged holds.
				if (emailInputLayout.getEditText().isFocused() && emailInputLayout.getEditText().getText().toString().trim().length() > 1
						&& emailInputLayout.getEditText().getText().toString().trim().substring(1).contains("@")) {
					domainSuggestionList.setVisibility(View.VISIBLE);
				}
			}
		} else {
			if (keyboardOpen) {
				keyboardOpen = false;

				domainSuggestionList.setVisibility(View.GONE);
			}
		}
	}

	private void observeLayoutChanges() {
		// Pixel sizes are computed once here and captured by the listener, so each layout pass
		// reuses them.
		final int domainsListHeight = App.getInstance().dpToPx(App.getInstance().pxToDp(R.dimen.drawerItemHeight));
		final int topMargin = App.getInstance().dpToPx(App.getInstance().pxToDp(R.dimen.margin4));

		rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> onKeyboardLayoutChanged(domainsListHeight, topMargin));
	}

	/**
	 * Called for direct sends, from the Arkose callback and from Retry; isEmulation is passed
	 * unchanged to the forgot-password call.
	 */
	void submitResetEmail(boolean isEmulation) {

		// An empty or malformed address stops here with an error sheet and no request.
		if (TextUtils.isEmpty(emailInputLayout.getEditText().getText().toString()) ||
				!Patterns.EMAIL_ADDRESS.matcher(emailInputLayout.getEditText().getText().toString()).matches()) {
			loadingView.setVisibility(View.GONE);
			new CustomBottomSheetDialogFragment().setMessage(App.getInstance().getLocalizedResources().getString(R.string.errorFailedDueToMissingEmail))
					.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK),ForgotPasswordActivity::dismissDialog)
					.showSheet(getSupportFragmentManager());
			return;
		}


		loadingView.setVisibility(View.VISIBLE);

		AgwApi.forgotPassword(new StringBuilder(emailInputLayout.getEditText().getText().toString()), isEmulation, new BaseCallbackAgw<BaseResponseAgw>() {
			@Override
			public void onSuccess(BaseResponseAgw response) {
				loadingView.setVisibility(View.GONE);
				new CustomBottomSheetDialogFragment().setMessage(App.getInstance().getLocalizedResources().getString(R.string.forgotPasswordMessage))
						.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK),this::returnEmailResult)
						.showSheet(getSupportFragmentManager());

			}

			// Returns the address currently in the field, under the same key this screen reads its
			// prefill from.
			private void returnEmailResult(View v) {
				Intent intent = new Intent();
				intent.putExtra("EXTRA_EMAIL", emailInputLayout.getEditText().getText().toString());
				setResult(RESULT_OK, intent);
				finish();
			}

			@Override
			public void onFailure(BaseResponseAgw response) {
				loadingView.setVisibility(View.GONE);
				// An empty server message falls back to the generic error text. Retry resubmits
				// with isEmulation false without running the challenge again; Cancel only closes
				// the sheet.
				new CustomBottomSheetDialogFragment().setMessage(TextUtils.isEmpty(response.getMessage()) ? App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected) : response.getMessage())
						.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry),this::retrySubmit)
						.setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel),this::onCancelClicked)
						.showSheet(getSupportFragmentManager());
			}

			private void retrySubmit(View v) {
				submitResetEmail(false);
			}
			private void onCancelClicked(View v) {
				// No action needed.
			}
		});
	}

	@Override
	public void onBackPressed() {
		// While the overlay is visible, Back only hides it and keeps the screen open; a second
		// press leaves.
		if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
			hideProgress();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_forgot_password);
		selfActivity = this;

		readEmailExtra();

		setupViews();
	} // end onCreate

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Finishes on the toolbar's up arrow, then still passes the item to the superclass.
		if(item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	private static void dismissDialog(View v) {
		// for closing dialog
	}

	@Override
	protected String getScreenName() {
		return App.getInstance().getString(R.string.ga_screen_name_forgot_password);
	}

	@Override
	protected void hideProgress() {
		loadingView.setVisibility(View.GONE);
	}

	private void showLoading(){
		loadingView.setVisibility(View.VISIBLE);
	}

}
