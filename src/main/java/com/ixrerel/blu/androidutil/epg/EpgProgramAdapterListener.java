/*
 * Callbacks for program selection by gallery and program id, and scrolling.
 */
package com.ixrerel.blu.androidutil.epg;

public interface EpgProgramAdapterListener
{
	public void onProgramSelected(int selectedGalleryId, int selectedProgramId);
	public void onProgramGalleryScrolled(int position);
}
