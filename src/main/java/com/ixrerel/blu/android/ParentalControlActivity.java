/*
 * Asks for the account password before opening the parental control settings screen. Continue
 * hides the keyboard and, when isHelperActive returns true, sends the typed password to
 * AgwApi.verifyPassword behind a loading overlay. On success the field is cleared and
 * ParentalControlSettingsActivity opens; on failure the server message is shown in a bottom sheet.
 * Forgot password either opens a configured web address or starts ForgotPasswordActivity with the
 * session user's email.
 */
package com.ixrerel.blu.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
import com.ixrerel.blu.android.views.LoadingView;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputLayout;

import app.api.AgwApi;

import app.base.BaseActivity;

import managers.SessionManager2;

import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;

import validation.Validate;
import validation.ValidationError;

public class ParentalControlActivity extends BaseActivity
{
	/**
	 * Set in onCreate so the anonymous callback and click handlers can use this activity as the
	 * Intent and URL context.
	 */
	private ParentalControlActivity activity;
	private MaterialToolbar toolbar;
	private LoadingView loadingView;
	/**
	 * Carries the PASSWORD_EMPTY validation marker; it is assigned in setupViews, so it is null
	 * before onCreate runs.
	 */
	@Validate(ValidationError.PASSWORD_EMPTY)
	private TextInputLayout passwordLayout;
	private Button continueButton;
	private Button forgotPasswordButton;

	private void setupViews()
	{
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(App.getInstance().getLocalizedResources().getString(R.string.toolbar_title_parental_control));
		loadingView = findViewById(R.id.lv_parental_control);
		passwordLayout = findViewById(R.id.til_parental_control_pw);
		continueButton = findViewById(R.id.bt_parental_control_continue);
		forgotPasswordButton = findViewById(R.id.bt_parental_control_forgot_pw);
		continueButton.setOnClickListener(this::onContinueClick);
		forgotPasswordButton.setOnClickListener(this::onForgotPasswordClick);
	}

	private void onContinueClick(View v)
	{
		// The keyboard is hidden on every click, even when no request is sent.
		App.getInstance().hideKeyboard(continueButton);
		if (isHelperActive())
			verifyPassword();
	}

	private void onForgotPasswordClick(View v)
	{
		if (SessionManager2.getInstance().getConfig().isForgotPasswordWebRedirect())
		{
			// The web address is the configured base URL joined directly to the forgot-password
			// path, with no separator added.
			String url = SessionManager2.getInstance().getConfig().getBrivolorUrl() + SessionManager2.getInstance().getConfig().getForgotPasswordUrl();
			App.getInstance().openUrl(activity, url);
		}
		else
		{
			Intent intent = new Intent(activity, ForgotPasswordActivity.class);
			// Passes the session user's email under the EXTRA_EMAIL key.
			intent.putExtra("EXTRA_EMAIL", SessionManager2.getInstance().getUser().getEmail());
			startActivity(intent);
		}
	}

	private void verifyPassword()
	{
		loadingView.setVisibility(View.VISIBLE);
		// The password is sent as a StringBuilder built from the current field text.
		AgwApi.verifyPassword(new StringBuilder(passwordLayout.getEditText().getText().toString()), new BaseCallbackAgw<Void>()
		{
			@Override
			public void onSuccess(Void response)
			{
				// Clearing the field first means that returning to this screen later requires
				// typing the password again.
				passwordLayout.getEditText().setText("");
				loadingView.setVisibility(View.GONE);
				startActivity(new Intent(activity, ParentalControlSettingsActivity.class));
			}

			@Override
			public void onFailure(BaseResponseAgw baseResponseAgw)
			{
				loadingView.setVisibility(View.GONE);
				// The server message is shown as given.
				new CustomBottomSheetDialogFragment().setMessage(baseResponseAgw.getMessage())
						.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), view -> dismissDialog(view))
						.showSheet(getSupportFragmentManager());
			}

			// Does nothing, so the OK button runs no extra action of its own.
			private static void dismissDialog(View view)
			{
			}
		});
	}

	@Override
	protected String getScreenName()
	{
		return App.getInstance().getString(R.string.ga_screen_name_parental_control);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parental_control);
		activity = this;
		setupViews();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
			finish();
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void hideProgress()
	{
		// Hides the overlay shown while verification is in progress.
		loadingView.setVisibility(View.GONE);
	}
}
