/*
 * Shows the downloaded-content screen and, while the router reports offline mode, a toolbar action
 * that leads back to online mode. A connectivity receiver is registered in onStart and
 * unregistered in onStop. It passes connection changes to setActionVisible on the UI thread, so
 * the action is toggled only while offline mode is on. In offline mode the back key needs two
 * presses: the first sets exitPending and shows a snackbar, and a delayed callback clears the flag
 * after two seconds. A second press inside that window finishes the activity and ends the process.
 */
package com.ixrerel.blu.android;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.base.BaseActivity;
import receivers.ConnectivityReceiver;
import router.AppRouter;

import com.ixrerel.blu.android.application.App;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.snackbar.Snackbar;

public class MyDownloadedActivity extends BaseActivity
{
	/**
	 * Set in onCreate so the click handler can pass this activity to the router.
	 */
	private MyDownloadedActivity activity;
	private MaterialToolbar toolbar;
	private TextView actionText;
	/**
	 * True for two seconds after the first offline-mode back press; a press while it is true
	 * exits.
	 */
	private boolean exitPending;
	private ConnectivityReceiver connectivityReceiver;

	@SuppressLint("ClickableViewAccessibility")
	private void initActionText()
	{
		// The action view lives inside the toolbar layout, so this must run after onCreate assigns
		// the toolbar field.
		actionText = toolbar.findViewById(R.id.tv_toolbar_action);
		actionText.setText(App.getInstance().getLocalizedResources().getString(R.string.onlineMode));
		actionText.setOnClickListener(this::onActionClick);
	}

	private void setActionVisible(boolean visible)
	{
		// Outside offline mode the visibility is left as it is. For example, connected=true in
		// offline mode shows the action, and connected=false hides it.
		if (AppRouter.getInstance().isOfflineMode())
			if (visible)
				actionText.setVisibility(View.VISIBLE);
			else
				actionText.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed()
	{
		if (AppRouter.getInstance().isOfflineMode())
		{
			if (exitPending)
			{
				finish();
				System.exit(0);
			}
			else
			{
				exitPending = true;
				Snackbar.make(
						findViewById(android.R.id.content),
						App.getInstance().getLocalizedResources().getString(R.string.toExitPress),
						Snackbar.LENGTH_SHORT
				).show();
				// After 2000 ms exitPending is false again, so a second press later than that just
				// shows the snackbar once more.
				new Handler().postDelayed(this::resetExitPending, 2000);
			}
		}
		else
			super.onBackPressed();
	}

	@Override
	protected String getScreenName()
	{
		return App.getInstance().getLocalizedResources().getString(R.string.ga_screen_name_my_downloads);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_downloaded);
		activity = this;
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(App.getInstance().getLocalizedResources().getString(R.string.toolbar_title_my_downloads));
		initActionText();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The home button goes through onBackPressed, so in offline mode it also follows the
		// double-press rule; the superclass result is still returned.
		if (item.getItemId() == android.R.id.home)
			onBackPressed();
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// The receiver is kept in a field because onStop needs the same instance to unregister it,
		// pairing each start with one removal.
		registerReceiverCompat(
				this,
				connectivityReceiver = new ConnectivityReceiver(this::onConnectivityChanged),
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION),
				false
		);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		unregisterReceiver(connectivityReceiver);
	}

	@Override
	protected void hideProgress()
	{
		// Here hiding progress means hiding the online-mode action, since the screen has no
		// separate loading view.
		actionText.setVisibility(View.GONE);
	}

	private void onActionClick(View view)
	{
		AppRouter.getInstance().openOnlineMode(activity);
	}

	private void resetExitPending()
	{
		exitPending = false;
	}

	private void onConnectivityChanged(boolean connected)
	{
		// View changes must happen on the main thread, so the visibility update is posted there.
		runOnUiThread(() -> setActionVisible(connected));
	}
}
