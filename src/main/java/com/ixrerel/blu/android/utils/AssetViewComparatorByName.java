/*
 * Compares titles with a locale-aware Collator and sorts null titles after all others.
 */
package com.ixrerel.blu.android.utils;

import com.ixrerel.blu.android.models.QuarkAssetView;

import java.text.Collator;
import java.util.Comparator;

/** Orders assets by title, alphabetically in the device locale; assets without a title go last. */
public class AssetViewComparatorByName implements Comparator<QuarkAssetView> {
	/**
	 * Takes the default locale when the comparator is built, so a later locale change does not
	 * affect this instance.
	 */
	private final Collator collator = Collator.getInstance();

	@Override
	public int compare(QuarkAssetView first, QuarkAssetView second) {
		String a = first.getTitle();
		String b = second.getTitle();
		if (a == null || b == null) {
			// Both null gives 0; only the first null gives 1, which moves it later; only the
			// second null gives -1.
			return a == null ? (b == null ? 0 : 1) : -1;
		}
		return collator.compare(a, b);
	}
}
