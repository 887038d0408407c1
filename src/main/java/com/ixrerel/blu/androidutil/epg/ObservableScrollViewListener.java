/*
 * Callback receiving an ObservableScrollView with its scrollX, scrollY, lastX and lastY values.
 */
package com.ixrerel.blu.androidutil.epg;

public interface ObservableScrollViewListener
	{
		public void onScrollChanged(ObservableScrollView view, int scrollX, int scrollY, int lastX, int lastY);
	}
