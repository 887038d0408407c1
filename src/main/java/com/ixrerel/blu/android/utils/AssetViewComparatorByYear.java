/*
 * Sorts newest year first by comparing the two years in reverse order.
 */
package com.ixrerel.blu.android.utils;

import com.ixrerel.blu.android.models.QuarkAssetView;

import java.util.Comparator;

/** Orders assets by production year, newest first. */
public class AssetViewComparatorByYear implements Comparator<QuarkAssetView> {
	@Override
	public int compare(QuarkAssetView first, QuarkAssetView second) {
		// Arguments swapped for descending: 2020 against 2015 gives a negative result, so 2020
		// sorts first.
		return Integer.compare(second.getMadeYear(), first.getMadeYear());
	}
}
