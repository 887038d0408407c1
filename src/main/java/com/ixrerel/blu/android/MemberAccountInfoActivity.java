package com.ixrerel.blu.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.google.android.material.appbar.MaterialToolbar;
import com.ixrerel.blu.android.application.App;

import app.base.BaseActivity;

/**
 * The account owner's account screens, opened from the account tab (request 408): account info,
 * change password and parental control, each a row that opens its own screen.
 */
public class MemberAccountInfoActivity extends BaseActivity {

	private MaterialToolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_account_info);
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(App.getInstance().getLocalizedResources().getString(R.string.toolbar_title_my_account));
		findViewById(R.id.bt_member_account_info_account_info).setOnClickListener(v -> open(AccountInfoActivity.class));
		findViewById(R.id.bt_member_account_info_change_password).setOnClickListener(v -> open(ChangePasswordActivity.class));
		findViewById(R.id.bt_member_account_info_parental_control).setOnClickListener(v -> open(ParentalControlActivity.class));
	}

	private void open(Class<?> screen) {
		startActivity(new Intent(this, screen));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected String getScreenName() {
		return App.getInstance().getString(R.string.ga_screen_name_my_account);
	}

	@Override
	protected void hideProgress() {
	}
}
