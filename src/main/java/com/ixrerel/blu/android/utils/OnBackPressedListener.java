/*
 * Single no-argument callback; the implementer decides everything a back press does.
 */
package com.ixrerel.blu.android.utils;

/**
 * What HomeActivity does on a back press outside its home tab; the fragment on screen sets it
 * through HomeActivity.setOnBackPressedListener.
 */
public interface OnBackPressedListener {
	void doBack();
}
