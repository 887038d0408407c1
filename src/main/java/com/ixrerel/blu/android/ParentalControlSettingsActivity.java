/*
 * Shows one switch that turns parental control on or off for the current user. The switch is set
 * from the user held in SessionManager2 when the view is built, and again after each fetch started
 * in onResume. Toggling it sends the new state to the server; on success the cached user's flag is
 * updated and saved back. Programmatic updates go through syncSwitchState, which detaches the
 * listener while setting the switch, so only user taps reach the server. On failure the switch
 * returns to the cached state.
 */
package com.ixrerel.blu.android;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.model.User;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
import com.ixrerel.blu.android.views.LoadingView;
import com.google.android.material.appbar.MaterialToolbar;

import app.api.AgwApi;

import app.base.BaseActivity;

import router.AppRouter;
import managers.SessionManager2;

import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;

public class ParentalControlSettingsActivity extends BaseActivity
{
	private MaterialToolbar toolbar;
	private LoadingView loadingView;
	private SwitchCompat parentalSwitch;
	/**
	 * One listener instance is kept in a field so syncSwitchState can detach and reattach the same
	 * object.
	 */
	private CompoundButton.OnCheckedChangeListener switchListener = this::onSwitchChanged;

	private void loadUser()
	{
		loadingView.setVisibility(View.VISIBLE);
		AgwApi.getCurrentUser(new BaseCallbackAgw<User>()
		{
			@Override
			public void onSuccess(User response)
			{
				loadingView.setVisibility(View.GONE);
				// The response argument is not read; the switch state is taken from the user held
				// in SessionManager2.
				syncSwitchState();
			}

			@Override
			public void onFailure(BaseResponseAgw baseResponseAgw)
			{
				loadingView.setVisibility(View.GONE);
				// TextUtils.isEmpty treats null and "" alike, so either one falls back to the
				// errorUnexpected text.
				CustomBottomSheetDialogFragment dialog = new CustomBottomSheetDialogFragment()
						.setMessage(TextUtils.isEmpty(baseResponseAgw.getMessage()) ? App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected) : baseResponseAgw.getMessage())
						.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), this::retryLoadUser)
						.setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), view -> dismissDialog(view));
				// Only the no-connection error code adds a third button that switches to offline
				// mode.
				if ("ERROR.NO_CONNECTION".equals(baseResponseAgw.getCode()))
					dialog.setNeutralButton(App.getInstance().getLocalizedResources().getString(R.string.offlineMode), this::openOfflineMode);
				dialog.showSheet(getSupportFragmentManager());
			}

			private void retryLoadUser(View v)
			{
				// Retry calls loadUser again, which shows the overlay and sends a new request.
				ParentalControlSettingsActivity.this.loadUser();
			}

			private static void dismissDialog(View view)
			{
			}

			private void openOfflineMode(View view)
			{
				AppRouter.getInstance().openOfflineMode(ParentalControlSettingsActivity.this);
			}
		});
	}

	private void syncSwitchState()
	{
		// Detaching first keeps setChecked from calling onSwitchChanged. Without this, every sync,
		// including the one after a failed update, would send another update request.
		parentalSwitch.setOnCheckedChangeListener(null);
		parentalSwitch.setChecked(SessionManager2.getInstance().getUser().getParentalControl().isActive());
		parentalSwitch.setOnCheckedChangeListener(switchListener);
	}

	private void setupViews()
	{
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(App.getInstance().getLocalizedResources().getString(R.string.toolbar_title_parental_control));
		loadingView = findViewById(R.id.lv_parental_control_settings);
		parentalSwitch = findViewById(R.id.sw_parental_control);
		// Sets the switch from the cached user before the fetch in onResume refreshes it.
		syncSwitchState();
	}

	private void updateParentalControl(boolean active)
	{
		loadingView.setVisibility(View.VISIBLE);
		AgwApi.setParentalControl(active, new BaseCallbackAgw<Void>()
		{
			@Override
			public void onSuccess(Void response)
			{
				loadingView.setVisibility(View.GONE);
				User user = SessionManager2.getInstance().getUser();
				// Mutates the cached user and stores it back, so the following syncSwitchState
				// reads the new value.
				user.getParentalControl().setActive(active);
				SessionManager2.getInstance().setUser(user);
				syncSwitchState();
			}

			@Override
			public void onFailure(BaseResponseAgw baseResponseAgw)
			{
				loadingView.setVisibility(View.GONE);
				new CustomBottomSheetDialogFragment().setMessage(baseResponseAgw.getMessage())
						.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), view -> dismissDialog(view))
						.showSheet(getSupportFragmentManager());
				// Resets the switch to the cached value. For example, a tap from off to on that
				// fails moves the switch back to off.
				syncSwitchState();
			}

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
		setContentView(R.layout.activity_parental_control_settings);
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
	protected void onResume()
	{
		super.onResume();
		// The user is fetched again every time the screen comes to the front, not only on first
		// creation.
		loadUser();
	}

	@Override
	protected void hideProgress()
	{
		loadingView.setVisibility(View.GONE);
	}

	private void onSwitchChanged(CompoundButton button, boolean isChecked)
	{
		// Reached only by user taps, because syncSwitchState removes this listener during
		// programmatic changes.
		updateParentalControl(isChecked);
	}
}
