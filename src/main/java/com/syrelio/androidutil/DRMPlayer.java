/*
 * Plays a DRM-protected stream in an Android SurfaceView. A start request launches an AsyncTask
 * that works on a background thread: it checks the device, personalizes the DRM engine and
 * verifies rights for the cached content. If rights are missing, it downloads a small piece of the
 * stream and acquires rights for it. Back on the UI thread, the task builds and opens the media
 * player. Playback starts only once both the surface exists and the asynchronous open has
 * finished. From then on, a chain of heartbeat timer tasks reports the session, and any failure or
 * end of stream tears everything down through stopPlaying. Parent view, GUI and user profile are
 * static, so every instance shares them.
 */
package com.syrelio.androidutil;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.discretix.drmdlc.api.DxDrmDlc;
import com.discretix.drmdlc.api.DxLogConfig;
import com.discretix.drmdlc.api.IDxDrmDlc;
import com.discretix.vodx.VODXPlayer;
import com.discretix.vodx.VODXPlayerImpl;
import com.ixrerel.blu.android.applications.IxreRelBLUApplication;
import com.ixrerel.blu.android.models.User;
import com.syrelio.ott.ApplicationConfiguration;
import com.syrelio.ott.Heartbeat;
import com.syrelio.ott.OTTProxyObject;
import com.syrelio.ott.OTTProxyObjectListener;
import com.syrelio.ott.TTMLSubtitles;
import com.visualon.OSMPPlayer.VOCommonPlayerListener;
import com.visualon.OSMPPlayer.VOOSMPInitParam;
import com.visualon.OSMPPlayer.VOOSMPOpenParam;
import com.visualon.OSMPPlayer.VOOSMPType;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the listener for heartbeat and subtitle loads (onObjectLoaded/onObjectFailed) and for
 * player events (onVOEvent), so failures from all three sources end in the same stopPlaying path.
 */
public class DRMPlayer implements OTTProxyObjectListener, VOCommonPlayerListener {
	static private final String className="DRMPlayer";
    /**
     * Engine type handed to player.init in initializePlayer.
     */
    static private final VOOSMPType.VO_OSMP_PLAYER_ENGINE   playerType  = VOOSMPType.VO_OSMP_PLAYER_ENGINE.VO_OSMP_VOME2_PLAYER;
	/**
	 * Out-parameter for downloadFileAsTemp: after any redirects it holds the URL the data was
	 * finally read from, which downloadContentAsTemp uses as the base for relative playlist lines.
	 */
	private static class DownloadFileAsTempHelper {
		public URL url;
	}

	/**
	 * Takes (url, live flag, id) as its three Object params. doInBackground returns one of the
	 * RETURN_* codes, and onPostExecute turns that code into a listener callback or an opened
	 * player.
	 */
	private static class DRMPlayerPlaybackTask extends AsyncTask <Object, Void, Integer> {
		/**
		 * Negative codes are sent to the listener as code * 10 - 5, except ROOTED and UNCERTIFIED,
		 * which are reported through onPlaybackAborted instead.
		 */
		private static final int RETURN_OK = 0;
		private static final int RETURN_ERR_INTERNAL = -1;
		private static final int RETURN_ERR_INTERNAL_URL = -2;
		private static final int RETURN_ERR_ROOTED = -3;
		private static final int RETURN_ERR_PERSONALIZATION = -4;
		private static final int RETURN_ERR_DOWNLOAD = -5;
		private static final int RETURN_ERR_RIGHTS = -6;
		private static final int RETURN_ERR_UNCERTIFIED = -7;
		
		private DRMPlayer player = null;
		private String url = null;
		
		public void startPlayingAssetURL(String url, int assetId, DRMPlayer player) {
			Log.i(getClass().toString(), "INFO: Playing URL " +url + " for asset with CMS ID " +assetId);
			this.player = player;
			this.url = url;
			if (getPlayerGUI() != null) 
				getPlayerGUI().setBusy(true);
			// The param order must match the casts in doInBackground: params[0] String URL,
			// params[1] Boolean live, params[2] Integer id; assets pass FALSE here and channels
			// pass TRUE.
			execute (this.url, Boolean.FALSE, Integer.valueOf(assetId));
		}

		public void startPlayingChannelURL(String url, int channelId, DRMPlayer player) {
			Log.i(getClass().toString(), "INFO: Playing URL " +url + " for channel " +channelId);
			this.player = player;
			this.url = url;
			if (getPlayerGUI() != null) 
				getPlayerGUI().setBusy(true);
			execute (this.url, Boolean.TRUE, Integer.valueOf(channelId));
		}

		@Override
		protected Integer doInBackground (Object... params) {
			int result = RETURN_ERR_INTERNAL;
			// Without a player, profile or parent view, none of the steps run and the result stays
			// RETURN_ERR_INTERNAL.
			if ((player != null) && (getProfile() != null) && (getParentView() != null)) {
				URL urlAsUrl = null;
				try {
					urlAsUrl = new URL ((String)params[0]);
				} catch (Exception e) {
					result = RETURN_ERR_INTERNAL_URL;
					urlAsUrl = null;
				}
				if (urlAsUrl != null) {
					boolean live = ((Boolean)params[1]).booleanValue();
					int id = ((Integer)params[2]).intValue();
					String type = (live ? "live" : "vod");
					String sessionId = getProfile().sessionId;
					String platform = IxreRelBLUApplication.getApplicationCatalogPlatformNameForCustomData();
					
					// The build check comes before the engine is touched, so a test-keys build is
					// reported as uncertified even if the engine would load.
					if (!DRMPlayer.isGoogleCertifiedBuild()) 
						result = RETURN_ERR_UNCERTIFIED;
					else {
						Context context = getParentView().getContext();
						// A null engine is treated as a rooted device; personalization must
						// succeed before rights can be verified or acquired.
						IDxDrmDlc dlc = DRMPlayer.getEngine(context);
						if (dlc == null) 
							result = RETURN_ERR_ROOTED;
						else if (DRMPlayer.personalize(dlc) < 0) 
							result = RETURN_ERR_PERSONALIZATION;
						else {
							// When rights for the cached content are already valid, the download
							// and acquisition are skipped and the result goes straight to
							// RETURN_OK.
							if (!DRMPlayer.verifyRights(context, dlc, urlAsUrl)) {
								StringBuffer redirectedUrlBuffer = new StringBuffer();
								// redirectedUrlBuffer is filled only when the top playlist was
								// served from a different URL, so the player later opens the
								// redirected address.
								String contentFilepath = DRMPlayer.downloadContentAsTemp(context, urlAsUrl, redirectedUrlBuffer, live);
								if (contentFilepath == null) 
									result = RETURN_ERR_DOWNLOAD;
								else {
									// The checksum binds asset or channel id, stream type, session
									// id and platform, so the server can check that the custom
									// data was built from these same values.
									String md5input =  "<CHECKSUM_SALT_1>" +id +"_cen" + type+ "ter_" +sessionId +"<CHECKSUM_SALT_2>" +platform;
									String md5output = DRMPlayer.md5(md5input);

									Long tsLong = System.currentTimeMillis();
									String ts = tsLong.toString();
									// Custom data is sent with the rights request as a query-style
									// string; the timestamp computed above is not part of it.
									String customData = "type=" +type +"&" +
        														"platform=" +platform +"&" +
        														"assetid=" +id +"&" +
        					    								"sessionid=" +sessionId +"&" +
        					    								"checksum=" +md5output +"&" +
							    								"streamingURL=" +urlAsUrl;
		
									if (DRMPlayer.acquireRights(dlc, contentFilepath, customData) < 0)
										result = RETURN_ERR_RIGHTS;
									else {
										DiskCacheMap map = DiskCacheMap.getSharedMap(context);
										// Caches the downloaded file under the original stream
										// URL, which is the key verifyRights looks up on the next
										// start, so later starts can skip the download.
										map.addFile(contentFilepath, urlAsUrl.toString(), 10);
										
										// An empty buffer means no redirect happened, and the url
										// field keeps the address passed to startPlaying*URL.
										if (redirectedUrlBuffer.length() > 0)
											try {
												url = redirectedUrlBuffer.toString();
											} catch (Exception e) {
											}
										
										result = RETURN_OK;
									}
								}
							}
							else 
								result = RETURN_OK;
						}
					}					
				}
				else {
					result = RETURN_ERR_INTERNAL_URL;
				}
			}
			return Integer.valueOf(result);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// onPostExecute runs on the UI thread, so the GUI and the player are touched only here
			// and never in doInBackground.
			if ((player != null) && (getParentView() != null)) {
				if (getPlayerGUI() != null)
					getPlayerGUI().setBusy(false);
				int r = result.intValue();
				if (r != RETURN_OK) {
					if (player.listener != null)
						switch (r) {
						case RETURN_ERR_ROOTED: {
							player.listener.onPlaybackAborted(player, true);
							break;
						}
						case RETURN_ERR_UNCERTIFIED: {
							player.listener.onPlaybackAborted(player, false);
							break;
						}
						default: {
							// Example: RETURN_ERR_DOWNLOAD (-5) is reported as -5 * 10 - 5 = -55,
							// and RETURN_ERR_RIGHTS (-6) as -65; for negative codes the trailing 5
							// marks the task stage.
							player.listener.onPlaybackFailed(player, r *10 -5);
							break;
						}
						}
				}
				else {
					// The license and capability names are passed as given; initializePlayer
					// copies the license asset to disk and returns -1, -2 or -3 on failure.
					int rBasicPlayer = player.initializePlayer(getParentView().getContext(), "voVidDec.dat", "Android-cap.xml");
					if (rBasicPlayer < 0) {
						if (player.listener != null) 
							player.listener.onPlaybackFailed(player, rBasicPlayer *10 -7);
					}
					else {
								VOOSMPOpenParam openParam = new VOOSMPOpenParam();
								
								Log.e ("playerdbg", "mPlayer.open(" +url+")");
								// The open is asynchronous: success here only means the request
								// was accepted, and the OPEN_FINISHED event in onVOEvent later
								// sets openFinished.
								VOOSMPType.VO_OSMP_RETURN_CODE  nRet    =   player.player.open(url,
			                            VOOSMPType.VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_ASYNC,
			                            VOOSMPType.VO_OSMP_SRC_FORMAT.VO_OSMP_SRC_AUTO_DETECT,
			                            openParam);
								
	                    		if (nRet != VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
	                    		      int ret = 0;
	                    		      if (nRet == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNKNOWN)
	                    		          ret = -10;
	                    		      if (nRet == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_EOS)
	                    		          ret = -11;
	                    		      if (nRet == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_SRC_ERR_OPEN_SRC_FAIL)
	                    		          ret = -12;
	                    		      if (nRet == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_SRC_ERR_CONTENT_ENCRYPT)
	                    		          ret = -13;
	                    		      if (nRet == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_SRC_ERR_ERROR_DATA)
                                          ret = -14;
	                    		      if (nRet == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_SRC_ERR_FORMAT_UNSUPPORT)
	                    		          ret = -15;
	                    		      if (nRet == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_SRC_ERR_TRACK_NOTFOUND)
                                          ret = -16;
	                    		      // Any return code not listed above falls back to -99, so the
	                    		      // reported value is always negative.
	                    		      if (ret >= 0)
	                    		          ret = -99;
                                      Log.e(getClass().toString(), "ERROR: Cannot open stream (" + nRet.name() + ")");
                                      if (player.listener != null)
                                          player.listener.onPlaybackFailed(player, ret * 10 - 8);
	                    		}
	                    		else {
	                    			if (getPlayerGUI() != null)
	                    				getPlayerGUI().setBusy(true);
	                    			// Only after a successful open does the owning DRMPlayer drop
	                    			// the task; after any failure playbackTask stays set, so
	                    			// startPlaying refuses new requests until stopPlaying clears
	                    			// it.
	                    			player.playbackTask = null;
	                    			player = null;
	                    		}
							}
				}
			}
		}
	}
	
    /**
     * surfaceCreated and openFinished are the two conditions handlePlaybackReady waits for; each
     * is set by a different callback, in no fixed order.
     */
    private boolean                         surfaceCreated = false;
    private boolean                         openFinished = false;
	private String streamURL = null;
	private int channelId = -1;
	private int assetId = -1;
	private int cmsId = -1;
	/**
	 * Receives playback start, completion, failure and abort reports; every call to it is guarded
	 * by a null check.
	 */
	private DRMPlayerListener listener = null;
	private VODXPlayer player = null;
	/**
	 * These three are static and shared by all instances: constructing a new DRMPlayer replaces
	 * them for any existing one, and the background task reads them through the static getters.
	 */
	private static SurfaceView parentView = null;
	private static DRMPlayerGUI playerGUI = null;
	private static User profile = null;
	private DRMPlayerPlaybackTask playbackTask = null;
	private Timer heartbeatTimer = null;
    private int                             viewWidth   = -1;
    private int                             viewHeight  = -1;
    
	/**
	 * Static as well, so a subtitle URL set by one instance is visible to all; the running
	 * TTMLSubtitles load is cancelled by stopPlaying and replaced in handlePlaybackReady.
	 */
	public static String subtitleURL = null;
	public static TTMLSubtitles subtitles = null;
	
	/**
	 * Keeps the player bound to the surface lifecycle: creation may trigger playback, and
	 * destruction detaches the player's view.
	 */
	SurfaceHolder.Callback   surfaceHolderCallback   =   new SurfaceHolder.Callback(){

	        @Override
	        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	            if (player  !=  null)
	            {
	            		Log.e ("playerdbg", "mPlayer.setSurfaceChangeFinished()");
	            		// Reached only after initializePlayer has created the player; size changes
	            		// before that are ignored.
	            		player.setSurfaceChangeFinished();
	            }
	        }
	
	        @Override
	        public void surfaceCreated(SurfaceHolder holder) 
	        {
	            // Sets the flag before the readiness check, so if the open already finished,
	            // playback starts from here.
	            surfaceCreated = true;
	        	handlePlaybackReady();
	        }
	
	        @Override
	        public void surfaceDestroyed(SurfaceHolder holder) {
	            surfaceCreated = false;
	            if (player  !=  null)
	            {
		            Log.e ("playerdbg", "mPlayer.setView(null)");
	            	// surfaceCreated is cleared so a later OPEN_FINISHED cannot start playback
	            	// onto a destroyed surface.
	            	player.setView(null);
	            }
	        }
	    };
		
    /**
     * Writes the shared static view, GUI and profile first, because trySetSurfaceSecure and the
     * task read them through the static getters.
     */
    public DRMPlayer (User profile, SurfaceView parentView, DRMPlayerGUI playerGUI) {
		super();
		setProfile(profile);
		setParentView(parentView);
		setPlayerGUI(playerGUI);
		trySetSurfaceSecure();
		// Builds an engine with warning-level logging only to log its version; a failure here is
		// logged and does not stop construction, since the playback task fetches the engine again.
		try {
			IDxDrmDlc dlc = DxDrmDlc.
	                getDxDrmDlc(getParentView().getContext(), new DxLogConfig(DxLogConfig.LogLevel.Warning, 10));
			Log.i(getClass().toString(), "INFO: Found DRM player version to be " +dlc.getDrmVersion());
		} catch (Exception e) {
			Log.e(getClass().toString(), "ERROR: Cannot instantiate engine, rooted? (" +e.getMessage() +")");					
		}

        // RGBA_8888 and keep-screen-on are applied to the holder of the view passed in, and the
        // callback is added there too.
        SurfaceHolder   sh  =   parentView.getHolder();
        sh.addCallback (surfaceHolderCallback);
        sh.setFormat (PixelFormat.RGBA_8888);
        sh.setKeepScreenOn(true);

	}
	
	/**
	 * Fixed sizes set here make setViewSize and initializePlayer use them in place of the view's
	 * measured width and height.
	 */
	public DRMPlayer (User profile, SurfaceView parentView, int width, int height, DRMPlayerGUI playerGUI) {
		this(profile, parentView, playerGUI);
		viewWidth = width;
		viewHeight = height;
	}
	
	@TargetApi(17)
	private void trySetSurfaceSecure() {
	    // On API 17 and above a secure surface is kept out of screenshots and away from non-secure
	    // displays; older releases skip this step.
	    if (Build.VERSION.SDK_INT >= 17) {
	    	Log.i(getClass().toString(), "INFO: Setting surface secure");
	        getParentView().setSecure(true);
	    }
	}
	
	/**
	 * Asset start: the channel id is reset to -1 so startPlaying takes the asset branch; cmsId is
	 * stored but not used by the playback path.
	 */
	public boolean startPlayingURL(String url, String subtitleUrl, int assetId, int cmsId, DRMPlayerListener listener) {
		this.streamURL = url;
		this.subtitleURL = subtitleUrl;
		this.channelId = -1;
		this.assetId = assetId;
		this.cmsId = cmsId;
		this.listener = listener;
		return startPlaying();
	}

	
	/**
	 * Channel start clears the subtitle URL and the asset id, so the channel branch runs and the
	 * task sends type "live".
	 */
	public boolean startPlayingURL(String url, int channelId, DRMPlayerListener listener) {
		this.streamURL = url;
		this.subtitleURL = null;
		this.channelId = channelId;
		this.assetId = -1;
		this.cmsId = -1;
		this.listener = listener;
		return startPlaying();
	}

	private boolean startPlaying() {
		// Refuses to start while a player or task already exists, when there is no URL, or when
		// neither id is non-negative; in those cases it returns false and nothing changes.
		if ((!(player != null || playbackTask != null)) && (streamURL != null) && ((assetId >= 0) || (channelId >= 0))) {
			// When both ids are non-negative the asset branch wins; the public entry points always
			// set one of them to -1.
			if (assetId >= 0) {
				playbackTask = new DRMPlayerPlaybackTask();
				playbackTask.startPlayingAssetURL(streamURL, assetId, this);
				if (getPlayerGUI() != null) {
					getPlayerGUI().setSubtitles(subtitleURL != null);
					getPlayerGUI().setVisibility(View.VISIBLE);
				}
				return true;
			}
			else if (channelId >= 0) {
				playbackTask = new DRMPlayerPlaybackTask();
				playbackTask.startPlayingChannelURL(streamURL, channelId, this);
				if (getPlayerGUI() != null) {
					getPlayerGUI().setSubtitles(subtitleURL != null);
					getPlayerGUI().setVisibility(View.VISIBLE);
				}
				return true;
			}
		}
		return false;
	}
	
	public void pausePlayer() {
	    if (player  !=  null)
	    {
	    	  // Streams that cannot pause, such as live ones, are stopped instead, and the GUI is
	    	  // refreshed either way so its controls match the new state.
	    	  if (player.canBePaused())
	    	  {
	    		  Log.e ("playerdbg", "mPlayer.pause()");
	    		  player.pause();
	    	  }
	    	  else
	    	  {
	    		  Log.e ("playerdbg", "mPlayer.stop()");
		    	  player.stop();
	    	  }
	          if (getPlayerGUI() != null)
	              getPlayerGUI().refreshPlaybackState(player);
	    }		
	}
	
	/**
	 * Only reports whether a player exists; it does not call into the player, and resumption
	 * happens in handlePlaybackReady when the paused surface returns.
	 */
	public boolean resumePlayer() 
	{
		if (player != null) 
		{
			return true;
		}
		else
			return false;
	}
		
	/**
	 * Cancels the heartbeat timer first so no heartbeat fires against a player being torn down,
	 * then the task and the subtitle load.
	 */
	public void stopPlaying() {
		if (heartbeatTimer != null) {
			heartbeatTimer.cancel();
			heartbeatTimer = null;
		}
		if (playbackTask != null) {
			playbackTask.cancel(true);
			playbackTask = null;			
		}
		if (subtitles != null) {
			subtitles.cancel(true);
			subtitles = null;			
		}

		if (player != null) {
			// The GUI lets go of the player before stop, close and destroy run, so it never holds
			// a destroyed instance.
			if (getPlayerGUI() != null)
				getPlayerGUI().setPlayer(null);
			
			Log.e ("playerdbg", "mPlayer.stop()");
			
			player.stop();
			Log.e ("playerdbg", "mPlayer.close()");
			player.close();
			Log.e ("playerdbg", "mPlayer.destroy()");
			player.destroy();
			player = null;
		}
		if (getPlayerGUI() != null)
			getPlayerGUI().setVisibility(View.GONE);
	    // surfaceCreated is left as it is, because the surface outlives the player; a later start
	    // then needs only a new OPEN_FINISHED to play.
	    openFinished = false;
		
	}
	
	/**
	 * Teardown is posted to the view's UI thread instead of running inside the player's event
	 * callback, where onVOEvent calls it.
	 */
	private void postStopPlaying () {
		getParentView().post(new Runnable() {

			@Override
			public void run() {
				stopPlaying();
			}
		});
	}

    public void setViewSize(int w, int h)
    {
        viewWidth = w;
        viewHeight = h;
        if (player != null)
        {
            Log.e ("playerdbg", "mPlayer.setViewSize(" + w + ", " + h + ")");
            // A negative stored width or height means the view's current measured size is used.
            player.setViewSize(
                    viewWidth >= 0 ? viewWidth : getParentView().getWidth(),
                    viewHeight >= 0 ? viewHeight : getParentView().getHeight());
    		Log.e ("playerdbg", "mPlayer.setVideoAspectRatio()");
            player.setVideoAspectRatio(VOOSMPType.VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_AUTO);
        }
    }
    
	/**
	 * Carries the stream URL, the active id (asset when non-negative, otherwise channel) and any
	 * subtitle URL as extras for the activity class passed in.
	 */
	private void startFullscreenMode(Context context, Class activity) {
		Intent fullscreenIntent = new Intent (context, activity);
		fullscreenIntent.putExtra("url", streamURL);
		if (assetId >= 0)
			fullscreenIntent.putExtra("assetId", assetId);
		else
			fullscreenIntent.putExtra("channelId", channelId);
		if (subtitleURL != null) 
			fullscreenIntent.putExtra("subtitleUrl", subtitleURL);
		context.startActivity(fullscreenIntent);
	}
	
	public void seekToStart() {
		// Seeks to the player's minimum position rather than 0.
		if (player != null)
			player.setPosition(player.getMinPosition());
	}

	public void seekTo(long position) {
		if (player != null)
			player.setPosition(position);
	}
	
	public long getCurrentPosition() {
		// Returns -1 when no player exists, so callers can tell that from a real position.
		return (player != null ? player.getPosition() : -1);
	}
	
	
	/**
	 * One-shot heartbeat. Each successful response schedules the next task in onObjectLoaded, so
	 * the chain continues only while responses succeed.
	 */
	private static class DRMPlayerHeartbeatTask extends TimerTask {
		private String sessionId = null;
		private String playSessionId = null;
		private int channelId = -1;
		private int assetId = -1;
		private OTTProxyObjectListener listener = null;
		
		public DRMPlayerHeartbeatTask(String sessionId, String playSessionId, int id, boolean channel, OTTProxyObjectListener listener) {
			super();
			this.sessionId = sessionId;
			this.playSessionId = playSessionId;
			if (channel)
				this.channelId = id;
			else
				this.assetId = id;
			this.listener = listener;
		}
		
		public void run() {
			Heartbeat hb = new Heartbeat();
			// The first heartbeat has no play session id; later ones pass the id returned by the
			// previous response.
			if (playSessionId != null) {
				if (channelId >= 0) 
					hb.loadForChannel(sessionId, playSessionId, channelId, listener);
				else 
					hb.loadForAsset(sessionId, playSessionId, assetId, listener);

			}
			else {
				if (channelId >= 0) 
					hb.loadForChannel(sessionId, channelId, listener);
				else 
					hb.loadForAsset(sessionId, assetId, listener);
			}
		}
	}

	/**
	 * Returns true unless the build tags contain "test-keys"; null tags count as certified.
	 */
	public static boolean isGoogleCertifiedBuild() {
		String tags = Build.TAGS;
		if ((tags == null) || (!tags.contains("test-keys")))
			return true;
		else
			return false;
	}

	/**
	 * A device counts as rooted whenever the DRM engine cannot be obtained, for any reason.
	 */
	public static boolean isRootedDevice(Context context) {
		IDxDrmDlc dlc = DRMPlayer.getEngine(context);
		return (dlc == null);
	}

	
	public DRMPlayerGUI getGUI() {
		return getPlayerGUI();
	}
	
	/**
	 * Returns 0 on success, -1 if init fails, -2 if the license asset cannot be copied and -3 if
	 * the player rejects the license path. The player field is assigned before init, so it is
	 * non-null even after a failure.
	 */
	private int initializePlayer(Context context, String licenseFilename, String capabilityFilename) {
		int result = -1;
		
				player  =   (VODXPlayer)new VODXPlayerImpl();
                VOOSMPInitParam initParam = new VOOSMPInitParam();
                // Native libraries are expected in the lib folder under the parent of the app's
                // files directory.
                initParam.setLibraryPath(context.getFilesDir().getParent() + "/lib/");
                initParam.setContext(context);

                VOOSMPType.VO_OSMP_RETURN_CODE  nRet    =   VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    			Log.e ("playerdbg", "mPlayer.init()");
                nRet        =           player.init(playerType, initParam);
                if (nRet != VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE){
                    Log.e(getClass().toString(), "ERROR: Cannot initialize player (" + nRet.name() + ")");
    			}
    			else {
    			
    				// The player needs a file path, so the license asset is first copied to disk.
    				String licenseFilepath = createAssetCopy(context, licenseFilename);
    				
    	            if (licenseFilepath  == null)
    	            {
    	                result = -2;
    	            }
    	            else
    	            {	
        			    nRet = player.setLicenseFilePath(licenseFilepath);
        			    if (nRet != VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE){
                            Log.e(getClass().toString(), "ERROR: Cannot set license file at " + licenseFilepath + " to player (" + nRet.name() + ")");
        			        result = -3;
        			    }
        			    else {
        	        		        // The video view is stretched to fill its RelativeLayout
        	        		        // parent and centered before being attached to the player.
        	        		        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        	        		                RelativeLayout.LayoutParams.MATCH_PARENT,
        	        		                RelativeLayout.LayoutParams.MATCH_PARENT);
        	                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        	                        getParentView().setLayoutParams(params);
        	                        
					    			Log.e ("playerdbg", "mPlayer.setView()");
        	                        player.setView(getParentView());
					    			Log.e ("playerdbg", "mPlayer.setViewSize(" + 
        	                        		(viewWidth >= 0 ? viewWidth : getParentView().getWidth()) + ", " +
        	                        		(viewHeight >= 0 ? viewHeight : getParentView().getHeight()) +
        	                        		") (initing)");
        	                        player.setViewSize(
        	                                viewWidth >= 0 ? viewWidth : getParentView().getWidth(),
                                            viewHeight >= 0 ? viewHeight : getParentView().getHeight());
    					    		Log.e ("playerdbg", "mPlayer.setVideoAspectRatio()");
        	                        player.setVideoAspectRatio(VOOSMPType.VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_AUTO);
        				            // Registering this object routes player events to onVOEvent,
        				            // which drives OPEN_FINISHED, render start and errors.
        				            player.setOnEventListener(this);
                                    // The GUI overlay gets the view's current pixel size, not
                                    // MATCH_PARENT, and gets the player so it can reflect playback
                                    // state.
                                    if (getPlayerGUI() != null) {
                                        params = new RelativeLayout.LayoutParams(
                                                (getParentView().getWidth()),
                                                (getParentView().getHeight()));
                                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                                        getPlayerGUI().setLayoutParams(params);
                                        getPlayerGUI().setPlayer(player);
                                    }
        			                result = 0;
        			        }
        	            }
            }
		return result;
	}

	/**
	 * Called from surfaceCreated and from OPEN_FINISHED; whichever of the two comes second starts
	 * playback, and the first call does nothing.
	 */
	private void handlePlaybackReady() {
        Log.e("BLU", "handlePlaybackReady() with surfaceCreated: " + surfaceCreated + " and openFinished: " + openFinished);
		if (surfaceCreated && openFinished && (player != null)) 
	    {
	        // A player paused while its surface was gone is resumed on the current view.
	        if (player.getPlayerStatus() == VOOSMPType.VO_OSMP_STATUS.VO_OSMP_STATUS_PAUSED)
	        {
    		    Log.e ("playerdbg", "mPlayer.resume()");
                player.resume(getParentView());
	        }
	        
	        // A null timer means no heartbeat has been scheduled yet, which marks the first start;
	        // after a surface is recreated, start is not called again.
	        if (heartbeatTimer == null)
	        {
	    		    Log.e ("playerdbg", "mPlayer.start()");
	        	player.start();
	        }
	        
            // Any earlier subtitle load is cancelled and a new one started, with this object as
            // listener; its result is handled in onObjectLoaded.
            if (subtitleURL != null) {
            	if (subtitles != null) {
            		subtitles.cancel(true);
            		subtitles = null;
            	}
            	subtitles = new TTMLSubtitles();
            	subtitles.loadFromURL(subtitleURL, this);
            }
	        	        
			if (heartbeatTimer != null) {
				heartbeatTimer.cancel();
				heartbeatTimer = null;
			}
			// Replaces any running heartbeat with one that fires immediately and carries no play
			// session id. Example: channel 7 sends id 7 with the channel flag true; asset 12 with
			// channel -1 sends id 12 with the flag false.
			heartbeatTimer = new Timer();
			heartbeatTimer.schedule(new DRMPlayerHeartbeatTask(getProfile().sessionId, null, (channelId >= 0 ? channelId : assetId), (channelId < 0 ? false : true), this), 0);
	}
	}

	/**
	 * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, or null
	 * if hashing throws.
	 */
	public static String md5(final String s) {
	    final String MD5 = "MD5";
	    String result = null;
	    try {
	        // Create MD5 Hash
	        MessageDigest digest = java.security.MessageDigest
	                .getInstance(MD5);
	        digest.reset();
	        digest.update(s.getBytes());
	        byte[] messageDigest = digest.digest();

	        // Create Hex String
	        final int len = messageDigest.length;
	        final StringBuilder sb = new StringBuilder(len<<1);
	        for (int i=0;i<len;i++){
	            // Each byte becomes two hex digits, high nibble first. Example: 0xA3 gives 'a'
	            // then '3', so a 16-byte digest yields 32 characters.
	            sb.append( Character.forDigit((messageDigest[i] & 0xf0)>>4, 16));
	            sb.append( Character.forDigit((messageDigest[i] & 0x0f), 16));
	        }
	        result = sb.toString();

	    }
	    catch (Exception e) {
	    }

	    return result;
	}

	/**
	 * Copies an app asset into the parent of the files directory, keeping the asset's name, and
	 * overwrites any earlier copy. It returns that path, or null on any error.
	 */
	private static String createAssetCopy(Context context, String filename) {
		String filepath = null;

		try {
			InputStream is = context.getAssets().open(filename);
			String filesDirPath = context.getFilesDir().getParent();
			File f = new File(filesDirPath + "/" +filename);

			FileOutputStream os = new FileOutputStream(f);
			int len = 0;
			
			int total = 0;
			byte[] buffer = new byte[4096];
			do {
				len = is.read(buffer, 0, buffer.length);
				if (len > 0) {
					os.write(buffer, 0, len);
					total += len;					
				}
			} while (len > 0);
			Log.i("DRMPlayer", "INFO: " +total +" bytes copied from asset " +filename +" to " +f.getPath());
			is.close();
			os.close();
			filepath = f.getPath();
		} catch (Exception e) {
			Log.e("DRMPlayer", "ERROR: Cannot copy asset " +filename +" (" +e.getMessage() +")");
		}
		return filepath;
	}

	/**
	 * Reads a whole file with the default charset and splits it on "\n", so CRLF lines keep a
	 * trailing "\r". Returns null on any error.
	 */
	private static String[] readFile(String filepath) {
		String[] lines = null;

		try {
			InputStream is = new FileInputStream(filepath);
			InputStreamReader isr = new InputStreamReader(is);
			StringWriter writer = new StringWriter();
			
			int len = 0;
			char[] buffer = new char[4096];
			do {
				len = isr.read(buffer, 0, buffer.length);
				if (len > 0) {
					writer.write(buffer, 0, len);					
				}
			} while (len > 0);
			is.close();
			isr.close();
			writer.close();
			lines = writer.toString().split("\n");
			Log.i("DRMPlayer", "INFO: " +lines.length +" lines read from " +filepath);
		} catch (Exception e) {
			Log.e("DRMPlayer", "ERROR: Cannot read " +filepath +" (" +e.getMessage() +")");
		}
		return lines;
	}

	/**
	 * Follows redirects by hand and saves the response body into a new temp file in the cache
	 * directory. It returns the file path, or null on any error. A positive limit caps how much is
	 * saved.
	 */
	private static String downloadFileAsTemp(Context context, URL url, DownloadFileAsTempHelper urlHelper, int limit) {
		String filepath = null;

		try {
			boolean redirect = true;
			URL u = url;
			HttpURLConnection c = null;
			while (redirect) {			
				redirect = false;
				c = (HttpURLConnection) u.openConnection();
				// With automatic redirects off, the loop sees every hop and ends with u as the
				// final URL, which is then reported through urlHelper.
				c.setInstanceFollowRedirects(false);
				c.connect();
				int status = c.getResponseCode();
				
				// Follow any 3xx redirect manually
				if (status / 100 == 3) {
					// If a 3xx response has no Location header, new URL(null) throws and the whole
					// download returns null.
					u = new URL(c.getHeaderField("Location"));
					redirect = true;
				}
			}	
			InputStream is = c.getInputStream();
			
			if (urlHelper != null)
				urlHelper.url = u;
			File f = File.createTempFile("downloaded_", ".tmp", context.getCacheDir());
			BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(f));
			int len = 0;
			
			int total = 0;
			byte[] buffer = new byte[4096];
			do {
				len = is.read(buffer, 0, buffer.length);
				// Reading stops once total reaches the limit, but a whole buffer is written each
				// time. Example: with limit 20480, five full 4096-byte reads give 20480 bytes
				// exactly, while smaller reads can end slightly over the limit.
				if ((len > 0) && ((limit <= 0) || (total < limit))) {
					os.write(buffer, 0, len);
					total += len;
				}
			} while ((len > 0) && ((limit <= 0) || (total < limit)));
			Log.i("DRMPlayer", "INFO: " +total +" bytes received from " +url +" (" +u +")");
			is.close();
			os.close();
			filepath = f.getPath();
		} catch (Exception e) {
			Log.e("DRMPlayer", "ERROR: Cannot download " +url +" (" +e.getMessage() +")");
		}
		return filepath;
	}

	/**
	 * Resolves an HLS playlist down to one media segment and returns that segment's temp path.
	 * Only that first piece is needed as input for rights acquisition, not the whole stream.
	 */
	private static String downloadContentAsTemp(Context context, URL urlPlaylist, StringBuffer urlPlaylistRedirected, boolean live) {
		DownloadFileAsTempHelper helper = new DownloadFileAsTempHelper();
		// The playlist itself is capped at 20 KiB, so a longer playlist is parsed from its first
		// 20 KiB only.
		String filepathPlaylist = DRMPlayer.downloadFileAsTemp(context, urlPlaylist, helper, 20 * 1024);
        if (filepathPlaylist == null) {
			return null;
		}
		else {
			String filepathContent = null;
			   	String[] lines = DRMPlayer.readFile(filepathPlaylist);

    		    if (lines == null) {
    				return null;
    			}
    			else {
    			  	URL urlPlaylistRedirectedVal = helper.url;
    				// Only the top-level call passes a buffer; the recursive call passes null, so
    				// only the first playlist's redirect is reported to the task.
    				if ((urlPlaylistRedirected != null) && (!urlPlaylistRedirectedVal.sameFile(urlPlaylist))) {
    					urlPlaylistRedirected.setLength(0);
    					urlPlaylistRedirected.append(urlPlaylistRedirectedVal.toString());
    				}
    				
    				boolean done = false;
    				// For live streams the first chunks are skipped
    				int chunkSkip = (live ? 3 : 0);
    				for (int i = 0; ((i < lines.length) && (!done)); i++) {
    					String line = lines[i];
    					// Blank lines and "#" tag lines are skipped; the first URI line naming a
    					// .m3u8 or an unskipped .ts ends the scan.
    					if ((line.length() > 0) && (!line.substring(0, 1).equals("#"))) {
    						int m3u8Index = line.indexOf(".m3u8");
    						if (m3u8Index >= 0) {
    	    					done = true;
    							URL url = null;
   								String str = urlPlaylistRedirectedVal.toString();
								// The line is resolved against the final playlist URL's directory
								// and cut just after the extension, dropping any query or trailing
								// "\r". Example: ".../a/b/index.m3u8" with line "v1.m3u8?x=1"
								// gives ".../a/b/v1.m3u8".
								str = str.substring(0, str.lastIndexOf("/") + 1) + line.substring(0, m3u8Index + 5);
    							try {
    								url = new URL (str);									
								} catch (Exception e) {
	   	    						new File(filepathPlaylist).delete();
	   				           		Log.e("DRMPlayer", "ERROR: Cannot create URL from " +str +" (" +e.getMessage() +")");
	   				    			return null;
								}
    							// A nested playlist is resolved the same way, and a null result
    							// from it is passed back unchanged.
    							filepathContent = downloadContentAsTemp(context, url, null, live);
    						}
    						else {
    	    					int tsIndex = line.indexOf(".ts");
    	    					if (tsIndex >= 0) {
    	    						if (chunkSkip <= 0) {
    	    	    					done = true;
    									URL url = null;
	    								String str = urlPlaylistRedirectedVal.toString();
										str = str.substring(0, str.lastIndexOf("/") + 1) + line.substring(0, tsIndex + 3);
    	    							try {
    	    								url = new URL (str);									
    									} catch (Exception e) {
    		   	    						new File(filepathPlaylist).delete();
    		   				           		Log.e("DRMPlayer", "ERROR: Cannot create URL from " +str +" (" +e.getMessage() +")");
    		   				    			return null;
    									}
    	    							// The segment is capped at 20 KiB as well.
    	    							filepathContent = downloadFileAsTemp(context, url, null, 20 * 1024);
    	    						}
    	    						else
    	    							chunkSkip--;
    	    					}
    						}
    						
    					}
					}
    				
    				// The playlist temp file is always deleted here; only the segment file is
    				// returned.
    				new File(filepathPlaylist).delete();
    				if (!done) {
           		        Log.e("DRMPlayer", "ERROR: Cannot download content from " +urlPlaylist);
    					return null;
    				}
    				else {
    					return filepathContent;
    				}
    				
    			}
		}
	}
	
	/**
	 * Returns null both when the factory returns null and when it throws, so callers cannot tell
	 * these cases apart.
	 */
	private static IDxDrmDlc getEngine (Context context) {
        IDxDrmDlc result = null;
        
        try {
            result = DxDrmDlc.
                    getDxDrmDlc(context);
            if (result == null) 
	            Log.e("DRMPlayer", "ERROR: Cannot instantiate engine, rooted?");
        } catch (Exception e) {
            Log.e("DRMPlayer", "ERROR: Cannot instantiate engine, rooted? (" +e.getMessage() +")");
        }
        
        return result;
    }

    /**
     * Returns 0 when the engine is already personalized or personalization succeeds, and -1 if any
     * step throws.
     */
    private static int personalize(IDxDrmDlc dlc) {
        int result = 0;
        
        try {
            // Client-side test personalization is turned off before verifying, so personalization
            // is done against the configured server.
            dlc.getDebugInterface().setClientSideTestPersonalization(false);
            if (!dlc.personalizationVerify()) {
                // The personalization URL comes from the shared configuration field
                // "personalization_url".
                dlc.performPersonalization("1.0", ApplicationConfiguration.getSharedConfiguration().getValueForField("personalization_url"), "");
                Log.i("DRMPlayer", "INFO: Application personalized successfully");
            }
            else {
                Log.i("DRMPlayer", "INFO: Application is already personalized");
            }
        } 
        catch (Exception e) {
            Log.e("DRMPlayer", "ERROR: Cannot personalize (" +e.getMessage() +")");
            result = -1;
        }
        
        return result;
    }
    
    /**
     * Returns true only when the stream URL has a cached file and the engine confirms rights for
     * it; a cache miss or any exception gives false, which sends the task into download and
     * acquisition.
     */
    private static boolean verifyRights(Context context, IDxDrmDlc dlc, URL url) {
        boolean result = false;
        
        try {
            DiskCacheMap sharedMap = DiskCacheMap.getSharedMap(context);
            String filepath = sharedMap.getFilename(url.toString());
            if (filepath == null)
                Log.i("DRMPlayer", "INFO: Rights cannot be verified, because content is not yet cached");
            else if (!dlc.verifyRights(filepath)) {
                Log.i("DRMPlayer", "INFO: Valid rights not available for cached content");
            }
            else {
                Log.i("DRMPlayer", "INFO: Rights verified successfully");
                result = true;
            }
        } 
        catch (Exception e) {
            Log.e("DRMPlayer", "ERROR: Cannot verify rights (" +e.getMessage() +")");
        }
        
        return result;
    }

    /**
     * Returns 0 when acquisition succeeds and -1 when it throws. The file must be the downloaded
     * segment, because rights are requested for that content together with the custom data.
     */
    private static int acquireRights(IDxDrmDlc dlc, String filepath, String customdata) {
        int result = 0;
        
        try {
            dlc.acquireRights(filepath, customdata, null);
            Log.i("DRMPlayer", "INFO: Rights acquired successfully");
        } 
        catch (Exception e) {
            Log.e("DRMPlayer", "ERROR: Cannot acquire rights (" +e.getMessage() +")");
            result = -1;
        }
        
        return result;
    }

	/**
	 * @return the parentView
	 */
	public static SurfaceView getParentView() {
		return parentView;
	}

	/**
	 * @param parentView the parentView to set
	 */
	public static void setParentView(SurfaceView parentView) {
		DRMPlayer.parentView = parentView;
	}

	/**
	 * @return the playerGUI
	 */
	public static DRMPlayerGUI getPlayerGUI() {
		return playerGUI;
	}

	/**
	 * @param playerGUI the playerGUI to set
	 */
	public static void setPlayerGUI(DRMPlayerGUI playerGUI) {
		DRMPlayer.playerGUI = playerGUI;
	}

	/**
	 * @return the profile
	 */
	public static User getProfile() {
		return profile;
	}

	/**
	 * @param profile the profile to set
	 */
	public static void setProfile(User profile) {
		DRMPlayer.profile = profile;
	}

	/**
	 * Tells subtitle loads from heartbeats by identity. Any other object is cast to Heartbeat, so
	 * only these two kinds of load may use this listener.
	 */
	@Override
	public void onObjectLoaded(OTTProxyObject object) {
		if (object == subtitles) {
			getParentView().post(new Runnable() {
				@Override
				public void run() {
					try {
		            	// Sorting and saving run on the UI thread through the view's queue; the
		            	// sorted copy goes to a new cache temp file, and any error is ignored.
		            	subtitles.sort();
						File subsf = File.createTempFile("sortedsubs_", ".xml", getParentView().getContext().getCacheDir());
						String subspath = subsf.getAbsolutePath();
		            	subtitles.save(subspath);
		            } catch (Exception e) {
		            }
				}
				});
		}
		else {
			// A failed heartbeat stops playback and reports the Heartbeat object itself to the
			// listener.
			Heartbeat hb = (Heartbeat) object;
			if (hb.hasHeartbeatFailed()) {
				stopPlaying();
				if (listener != null)
					listener.onPlaybackFailed(this, hb);
			}
			else {
				// A new timer is assigned without cancelling the old one; the next heartbeat
				// carries the returned play session id. The delay is hb.delay seconds, or 300
				// seconds when absent. Example: "60" gives 60000 ms.
				heartbeatTimer = new Timer();
				heartbeatTimer.schedule(new DRMPlayerHeartbeatTask(getProfile().sessionId, hb.playSessionId, (channelId >= 0 ? channelId : assetId), (channelId >= 0 ? true : false), this), 
												1000 * (hb.delay != null ? Integer.parseInt(hb.delay) : 5 * 60));
			}
		}
	}

	@Override
	public void onObjectFailed(OTTProxyObject object, int failCode) {
		if (object != subtitles) {
			stopPlaying();
			if (listener != null)
				listener.onPlaybackFailed(this, 10 * failCode - 6);
		}
	}
    
    /**
     * Always returns VO_OSMP_ERR_NONE, whatever the event.
     */
    @Override
    public  VOOSMPType.VO_OSMP_RETURN_CODE  onVOEvent(VO_OSMP_CB_EVENT_ID nID, int param1, int param2, Object obj)
    {
        Log.e("BLU", "onVOEvent(" + nID.name() + ", " + param1 + ", " + param2 + ")");
        if (nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_SIZE_CHANGED)
        {
            // Video size changes are ignored
        }
        else if (nID  ==  VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_OPEN_FINISHED) {
                // Sets the second readiness flag; handlePlaybackReady starts playback only if the
                // surface already exists.
                Log.i(getClass().toString(), "INFO: Player finished opening stream");
                openFinished = true;
                handlePlaybackReady();
        }
        else if (nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_RENDER_START) {
            // The busy indicator set in the task is cleared only here, when the first frame
            // renders, and the listener hears of success at the same moment.
            Log.i(getClass().toString(), "INFO: Player started rendering stream");
            if (getPlayerGUI() != null) {
	            getPlayerGUI().refreshPlaybackState(player);
	        	getPlayerGUI().setVisibility(View.VISIBLE);
            	getPlayerGUI().setBusy(false);
            }
            if (listener != null)
            	listener.onPlaybackStartedSuccessfully();
        }
        else if (nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAY_COMPLETE) {
            Log.i(getClass().toString(), "INFO: Player finished playing stream");
            // The listener is told of completion before the posted teardown runs.
            postStopPlaying();
            if (listener != null)
            	listener.onPlaybackCompleted(this);
        }
        else {
                     // Events with no mapping keep ret at 0 and are ignored; only the listed error
                     // events stop playback.
                     int ret = 0;
                     if (nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_ERROR)
                         ret = -10;
                     if (nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_CODEC_NOT_SUPPORT)
                         ret = -11;
                     if (nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_CONNECTION_TIMEOUT)
                         ret = -12;
                     if (nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_CONNECTION_LOSS)
                         ret = -13;
                     if (nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_CONNECTION_FAIL)
                         ret = -14;
                     if (nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_CONNECTION_REJECTED)
                         ret = -15;
                     if (nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_PLAYLIST_PARSE_ERR)
                         ret = -16;
                     if (nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DOWNLOAD_FAIL)
                         ret = -17;
                     if (nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DRM_FAIL) 
                         ret = -18;
                     if (nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DRM_AV_OUT_FAIL)
                         ret = -19;
                     if (nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DRM_NOT_SECURE)
                         ret = -20;
                     if (nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR)
                         ret = -21;

                     if (ret < 0) {
                         Log.e(getClass().toString(), "ERROR: Player returned an error (" +nID.name() +")");
                         postStopPlaying();
                         if (listener != null) {
                             // Example: VO_OSMP_SRC_CB_DRM_FAIL maps to -18 and is reported as 10
                             // * -18 - 9 = -189.
                             listener.onPlaybackFailed(this, 10 * ret - 9);
                         }
                     }
        }           
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }
    
    @Override
    public  VOOSMPType.VO_OSMP_RETURN_CODE  onVOSyncEvent(VO_OSMP_CB_SYNC_EVENT_ID nSyncEventID, int param1, int param2, Object obj)
    {
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }
}
