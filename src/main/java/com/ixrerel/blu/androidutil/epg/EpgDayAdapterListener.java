/*
 * Receives the chosen day's index and its midnight start time in milliseconds.
 */
package com.ixrerel.blu.androidutil.epg;

public interface EpgDayAdapterListener {
	public void onDaySelected(int n, long time);
}
