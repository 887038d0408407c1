/*
 * Handles a back press with the framework FragmentManager of the given Activity, from android.app,
 * so fragments on the support library's manager are not seen here.
 */
package com.ixrerel.blu.android.utils;

import android.app.Activity;
import android.app.FragmentManager;

/**
 * The back handling the legacy fragments set on HomeActivity: a back press outside the home tab
 * returns to the previous fragment of the activity's back stack, or closes the activity when the
 * stack is empty.
 */
public class BaseBackPressedListener implements OnBackPressedListener {
	private final Activity activity;

	public BaseBackPressedListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void doBack() {
		// The android.app FragmentManager; entries added to a support FragmentManager do not count
		// here.
		FragmentManager fm = activity.getFragmentManager();
		if (fm.getBackStackEntryCount() > 0) {
			// popBackStack is queued and runs later, not before doBack returns.
			fm.popBackStack();
		} else {
			// With an empty back stack, a back press closes the whole activity.
			activity.finish();
		}
	}
}
