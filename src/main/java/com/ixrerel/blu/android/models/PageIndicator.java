/*
 * Contract for an indicator bound to a ViewPager, itself a page-change listener that can forward
 * changes to another listener.
 */
package com.ixrerel.blu.android.models;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

	void setViewPager(ViewPager view);

	void setViewPager(ViewPager view, int initialPosition);

	void setCurrentItem(int item);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	void notifyDataSetChanged(); 
}
