/*
 * Callbacks for DRMPlayer playback outcomes: start, failure via Heartbeat or resource id,
 * completion, and abort flagged by user origin.
 */
package com.syrelio.androidutil;

import com.syrelio.ott.Heartbeat;

public interface DRMPlayerListener
	{
		public void onPlaybackStartedSuccessfully();
		public void onPlaybackFailed(DRMPlayer drmPlayer, Heartbeat heartbeat);
		public void onPlaybackFailed(DRMPlayer drmPlayer, int resId);
		public void onPlaybackCompleted(DRMPlayer drmPlayer);
		public void onPlaybackAborted(DRMPlayer drmPlayer, boolean bFromUser);
	}
