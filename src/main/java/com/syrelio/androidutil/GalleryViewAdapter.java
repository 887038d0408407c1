/*
 * Supplies GalleryView's item count, widths and views, and receives its selections and scroll
 * offsets.
 */
package com.syrelio.androidutil;

import android.view.View;

public interface GalleryViewAdapter
{
	public int getCount(GalleryView view);
	public int getViewWidth(GalleryView view, int index);
	/**
	 * convertView is a recycled item view or null; returning null stops GalleryView's refresh.
	 */
	public View getView(GalleryView view, int position, View convertView);
	public void onViewSelected(GalleryView view, int selectedIndex);
	public void onGalleryViewScrolled(GalleryView view, int scrollPosition);
}
