/*
 * Sorts highest rating first by comparing the two ratings in reverse order.
 */
package com.ixrerel.blu.android.utils;

import com.ixrerel.blu.android.models.QuarkAssetView;

import java.util.Comparator;

/** Orders assets by IMDb rating, highest first. */
public class AssetViewComparatorByImdb implements Comparator<QuarkAssetView> {
	@Override
	public int compare(QuarkAssetView first, QuarkAssetView second) {
		// The arguments are swapped for a descending order: 8.1 against 7.5 gives a negative
		// result, so the 8.1 asset sorts first.
		return Double.compare(second.getImdbRate(), first.getImdbRate());
	}
}
