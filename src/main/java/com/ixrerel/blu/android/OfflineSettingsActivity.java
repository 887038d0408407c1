/*
 * Lets the user set two download preferences stored in SessionManager2: Wi-Fi-only downloading and
 * a remembered offline quality. setupViews reads the stored values to set the widgets, then
 * listeners write each change back. The Wi-Fi switch is the inverse of the stored flag: checked
 * means mobile download is not allowed. A null offline quality means no quality is remembered.
 * Turning the remember switch off clears it and hides the SD/HD radio group.
 */
package com.ixrerel.blu.android;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.brivolor.exoplayer.services.ContentDownloadService;
import com.ixrerel.blu.android.application.App;
import com.google.android.material.appbar.MaterialToolbar;

import app.base.BaseActivity;

import managers.SessionManager2;

public class OfflineSettingsActivity extends BaseActivity
{
	private MaterialToolbar toolbar;
	private SwitchCompat onlyWifiSwitch;
	private SwitchCompat rememberQualitySwitch;
	private RadioGroup qualityGroup;

	private static void onOnlyWifiChanged(CompoundButton compoundButton, boolean isChecked)
	{
		ContentDownloadService.reloadRequirements();
		// Stored inverted, so checking Wi-Fi only saves mobileDownloadAllowed=false.
		SessionManager2.getInstance().setMobileDownloadAllowed(!isChecked);
	}

	private void onRememberQualityChanged(CompoundButton compoundButton, boolean isChecked)
	{
		if (isChecked)
			qualityGroup.setVisibility(View.VISIBLE);
		else
		{
			// Clearing the stored value makes the next visit read isRemembered=false and start
			// with the group hidden.
			SessionManager2.getInstance().setOfflineQuality(null);
			qualityGroup.setVisibility(View.GONE);
		}
		// Re-syncs the radio buttons with the stored value. With null stored, clearCheck fires
		// onQualityChanged with id -1, which stores null again through the default branch.
		updateQualitySelection();
	}

	private static void onQualityChanged(RadioGroup radioGroup, int id)
	{
		switch (id)
		{
			case R.id.rb_offline_settings_quality_sd:
				SessionManager2.getInstance().setOfflineQuality(App.getInstance().getString(R.string.offlineQualitySD));
				break;
			case R.id.rb_offline_settings_quality_hd:
				SessionManager2.getInstance().setOfflineQuality(App.getInstance().getString(R.string.offlineQualityHD));
				break;
			// Any id other than the two buttons, including -1 from clearCheck, stores null, and
			// the remember switch reads as off on the next visit.
			default:
				SessionManager2.getInstance().setOfflineQuality(null);
				break;
		}
	}

	private void updateQualitySelection()
	{
		String offlineQuality = SessionManager2.getInstance().getOfflineQuality();
		// Picks the button by comparing against the same SD and HD string resources that
		// onQualityChanged stores. Any other value, null included, clears the selection.
		if (getString(R.string.offlineQualitySD).equals(offlineQuality))
			qualityGroup.check(R.id.rb_offline_settings_quality_sd);
		else if (getString(R.string.offlineQualityHD).equals(offlineQuality))
			qualityGroup.check(R.id.rb_offline_settings_quality_hd);
		else
			qualityGroup.clearCheck();
	}

	private void setupViews()
	{
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(App.getInstance().getLocalizedResources().getString(R.string.toolbar_title_offline_settings));
		onlyWifiSwitch = findViewById(R.id.sw_offline_settings_only_wifi);
		rememberQualitySwitch = findViewById(R.id.sw_offline_settings_remember_quality);
		qualityGroup = findViewById(R.id.rg_offline_settings_quality);
		// This listener is attached before setChecked. If the initial state differs from the
		// switch default it fires once and writes back the value it just read.
		onlyWifiSwitch.setOnCheckedChangeListener(OfflineSettingsActivity::onOnlyWifiChanged);
		boolean mobileDownload = SessionManager2.getInstance().isMobileDownloadAllowed();
		onlyWifiSwitch.setChecked(!mobileDownload);
		String offlineQuality = SessionManager2.getInstance().getOfflineQuality();
		boolean isRemembered = offlineQuality != null;
		rememberQualitySwitch.setChecked(isRemembered);
		qualityGroup.setVisibility(isRemembered ? View.VISIBLE : View.GONE);
		updateQualitySelection();
		// These two listeners are attached only after the initial state is applied, so loading
		// stored values does not trigger them.
		rememberQualitySwitch.setOnCheckedChangeListener(this::onRememberQualityChanged);
		qualityGroup.setOnCheckedChangeListener(OfflineSettingsActivity::onQualityChanged);
	}

	@Override
	protected String getScreenName()
	{
		return App.getInstance().getString(R.string.ga_screen_name_offline_settings);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline_settings);
		setupViews();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
			finish();
		return super.onOptionsItemSelected(item);
	}

	/**
	 * This screen has no loading view, so there is nothing to hide.
	 */
	@Override
	protected void hideProgress()
	{
	}
}
