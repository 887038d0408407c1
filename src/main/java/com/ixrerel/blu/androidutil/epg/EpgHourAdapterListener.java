/*
 * Receives the position reported by each scroll of the hour gallery.
 */
package com.ixrerel.blu.androidutil.epg;

public interface EpgHourAdapterListener {
	public void onHourGalleryScrolled(int n);
}
