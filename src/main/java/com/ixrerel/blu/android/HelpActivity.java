/*
 * Help menu with three entries. Help center and contact us open SupportWebViewActivity with page
 * numbers 0 and 1 in EXTRA_VIEW_TYPE. Live chat records a screen view and opens a URL built from
 * the configured live chat address and session values. The toolbar's up arrow closes the screen.
 */
package com.ixrerel.blu.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.ixrerel.blu.android.application.App;
import com.google.android.material.appbar.MaterialToolbar;

import app.base.BaseActivity;
import managers.AnalyticsTracker;
import managers.SessionManager2;

public class HelpActivity extends BaseActivity {

	private MaterialToolbar toolbar;
	private LinearLayout helpCenterButton;
	private LinearLayout contactUsButton;
	private LinearLayout liveChatButton;

	private void setupViews(){
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(App.getInstance().getLocalizedResources().getString(R.string.toolbar_title_help));

		helpCenterButton = findViewById(R.id.bt_help_help_center);
		contactUsButton = findViewById(R.id.bt_help_contact_us);
		liveChatButton = findViewById(R.id.bt_help_live_chat);

		helpCenterButton.setOnClickListener(this::onHelpCenterClicked);
		contactUsButton.setOnClickListener(this::onContactUsClicked);
		liveChatButton.setOnClickListener(this::onLiveChatClicked);
	}

	private void onLiveChatClicked(View view) {
		AnalyticsTracker.getInstance().sendScreenView(getString(R.string.ga_screen_name_live_chat));
		String liveChatUrl = SessionManager2.getInstance().getConfig().getLiveChatUrl();
		// Appends the platform and token parameters, each joined with &, and adds rtoken only when
		// the session's refresh token is non-empty.
		liveChatUrl += "&platform=" + SessionManager2.getInstance().getPlatform() +"&token=" + SessionManager2.getInstance().getAccessToken();
		if (!TextUtils.isEmpty(SessionManager2.getInstance().getRefreshToken())) {
			liveChatUrl += "&rtoken=" + SessionManager2.getInstance().getRefreshToken();
		}

		App.getInstance().openUrl(HelpActivity.this, liveChatUrl);
	}

	/**
	 * Passes the page number as EXTRA_VIEW_TYPE to SupportWebViewActivity; help center sends 0 and
	 * contact us sends 1.
	 */
	private void openSupportPage(int pageId) {

		Intent intent = new Intent(HelpActivity.this,SupportWebViewActivity.class);
		intent.putExtra("EXTRA_VIEW_TYPE",pageId);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		setupViews();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Finishes on the toolbar's up arrow, then still passes the item to the superclass.
		if(item.getItemId() == android.R.id.home) {
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Left empty because this screen holds no loading view to hide.
	 */
	@Override
	protected void hideProgress() {
		
	}

	private void onHelpCenterClicked(View view) {
		openSupportPage(0);
	}
	private void onContactUsClicked(View view) {
		openSupportPage(1);
	}

	@Override
	protected String getScreenName() {
		return App.getInstance().getString(R.string.ga_screen_name_help);

	}
}
