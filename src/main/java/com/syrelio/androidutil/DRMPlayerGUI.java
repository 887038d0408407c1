/*
 * Drives a full-screen overlay of playback controls for a VODXPlayer: play/pause, a seek bar with
 * position and duration texts, pickers for audio tracks and subtitles, and a busy indicator. A
 * touch posts MSG_SHOW_CONTROLLER to a main-thread Handler. Showing the controls starts a Timer
 * that posts MSG_UPDATE_UI every 200 ms to keep the seek bar in step, and that update hides the
 * controls once 5 seconds have passed since they were last requested, unless playback is paused.
 * setPlayer registers this view for player events and starts a one-second background thread that
 * shows the subtitle block covering the current position from the shared DRMPlayer.subtitles.
 * Player events toggle the busy view, reveal the audio and quality widgets when the source opens,
 * and pause playback at completion.
 */
package com.syrelio.androidutil;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.discretix.vodx.VODXPlayer;
import com.ixrerel.blu.android.PlaybackActivityForVod;
import com.ixrerel.blu.android.R;
import com.syrelio.ott.OTTProxyObject;
import com.syrelio.ott.OTTProxyObjectListener;
import com.syrelio.ott.TTMLSubtitles;
import com.visualon.OSMPPlayer.VOCommonPlayerListener;
import com.visualon.OSMPPlayer.VOOSMPType;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens to three sources at once: seek-bar drags, system UI visibility changes and player
 * callbacks.
 */
public class DRMPlayerGUI extends FrameLayout implements SeekBar.OnSeekBarChangeListener, View.OnSystemUiVisibilityChangeListener, VOCommonPlayerListener {
	private static final String TAG = "com.example.secureplayer";
	private static final int MSG_SHOW_CONTROLLER = 1;
	private static final int MSG_HIDE_CONTROLLER = 2;
	private static final int MSG_UPDATE_UI = 3;
	private static final int MSG_PLAYCOMPLETE = 5;

	/**
	 * Remembered so that hideControllerImpl can hide the navigation bar again each time the
	 * controls close.
	 */
	private boolean hidingSoftkeys = false;

	/**
	 * Read every second by the subtitle thread, which shows the subtitle text view only while this
	 * is true.
	 */
	private boolean subtitlesEnabled = false;
	private ImageButton subtitlesButton  = null;
	private ImageView qualityIndicator = null;
	private TextView subtitleView;
	private ListView subtitleListView = null;
	private ListView audioListView    = null;
	/**
	 * Static, so each new instance's initialize overwrites it.
	 */
	public static View playerGuiView;
	private View busyView = null;

	private Timer mTimer = null;
	private TimerTask tmTask = null;

	public VODXPlayer mPlayer = null;
	/**
	 * Static so that setFullscreenIcon can be static; it holds the button of whichever instance
	 * ran initialize most recently.
	 */
	public static ImageButton mBtnFullscreen = null;
	private ImageButton mBtnAudio;
	private ImageButton mBtnPause;
	private SeekBar mSeekBar;
	private LinearLayout mLayoutControls;
	private LinearLayout mLayoutTime;

	private TextView mPositionText;
	private TextView mDurationText;
	/**
	 * In milliseconds. It is read from the player only when the controls go from hidden to shown.
	 */
	private long mDuration;

	/**
	 * True while the user drags the seek bar, so timer ticks do not move the thumb under the
	 * finger.
	 */
	private boolean mTrackProgressing = false;
	private boolean mIsPaused = false;
	private boolean mIsStop = false;
	public long mPos = 0;
	/**
	 * Reset on every show request; the 5-second auto-hide is measured from it.
	 */
	private Date mLastUpdateTime;
	/**
	 * Captured when the source opens and reapplied if the stream switches to audio-only early in
	 * playback.
	 */
	private int selectedAudio = 0;
	private int selectedSubtitle=0;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds this view, so Timer
	 * and callback messages are handled there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (null == mPlayer) {
				return;
			}
			if (msg.what == MSG_SHOW_CONTROLLER) {
				showMediaControllerImpl();
			} else if (msg.what == MSG_HIDE_CONTROLLER) {
				hideControllerImpl();
			} else if (msg.what == MSG_UPDATE_UI) {
				// Ticks that arrive after the controls were hidden, including by setBusy, are
				// ignored.
				if (mLayoutControls.getVisibility() == View.GONE) {
					return;
				}
				if (mIsStop == true) {
					return;
				}
				if (mTrackProgressing) {
					return;
				}
				Date timeNow = new Date(System.currentTimeMillis());
				// Example: controls requested at 12.0 s wall time, tick at 17.2 s gives 5 whole
				// seconds, so the controls hide. While paused the timestamp is not refreshed, so
				// the first tick after resuming hides them at once.
				if((((timeNow.getTime() - mLastUpdateTime.getTime())) / (1000)) >= 5) {
                    if(!mIsPaused){
                        hideController();
                        return;
                    }
				}
				// sync the seekbar with player's time progress
				mPos = mPlayer.getPosition();
				// The live progress is the offset into the buffer as a percentage. For instance,
				// with min position -60000, totlaBuff is 60000 and position -30000 gives 30000 /
				// 600 = 50. The position text shows the buffer length with a minus sign, not the
				// current position.
				if (mPlayer.isLiveStreaming()) {
					long totlaBuff = Math.abs(mPlayer.getMinPosition());

					if (totlaBuff == 0) {
						mSeekBar.setProgress(0);
					} else {
						mSeekBar.setProgress((int) ((mPos + totlaBuff) / (totlaBuff / 100)));
					}
					String str = DateUtils.formatElapsedTime(totlaBuff / 1000);
					mPositionText.setText("-" + str);
				}
				else {
					if (mDuration > 0) {
						// Integer percentage. Example: duration 600000 and position 150000 give
						// 150000 / 6000 = 25.
						mSeekBar.setProgress((int) ((mPos / (mDuration / 100))));
						String str = DateUtils.formatElapsedTime(mPos / 1000);
						mPositionText.setText(str);
					}
				}
			}
			else if (msg.what == MSG_PLAYCOMPLETE) {
				if(mPlayer != null){
					mPlayer.pause();
				}
			}
		}
	};

	public DRMPlayerGUI(Context context) {
		super(context);
		initialize();
	}

	public DRMPlayerGUI(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public DRMPlayerGUI(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	public void initialize() {
		Log.i(TAG, "DxVoExamplePlayerView onCreate");

		// Centred RelativeLayout params are set first because the inflated layout is added with
		// these same params.
		this.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		((RelativeLayout.LayoutParams)this.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);

		LayoutInflater li = LayoutInflater.from(getContext());
		playerGuiView = li.inflate(R.layout.player_gui, null, false);
		playerGuiView.setClickable(true);
		this.addView(playerGuiView, this.getLayoutParams());

		mBtnFullscreen = (ImageButton) findViewById(R.id.fullscreen);
		mBtnPause = (ImageButton) findViewById(R.id.pause);
		mBtnAudio = (ImageButton) findViewById(R.id.audio);
		mSeekBar = (SeekBar) findViewById(R.id.SeekBar01);
		mLayoutControls = (LinearLayout) findViewById(R.id.layout1);
		mLayoutTime = (LinearLayout) findViewById(R.id.layout2);
		mPositionText = (TextView) findViewById(R.id.CurrentPosition);
		mDurationText = (TextView) findViewById(R.id.Duration);
		busyView = findViewById(R.id.playerGUIBusyView);
		subtitlesButton = (ImageButton) findViewById(R.id.subtitlesButton);
		qualityIndicator = (ImageView) findViewById(R.id.qualityIndicator);
		subtitleView = (TextView) findViewById(R.id.tv_subtitle);
		subtitleListView = (ListView) findViewById(R.id.lv_subtitles);
		audioListView = (ListView) findViewById(R.id.lv_audios);

		// Add a listener to the view visibility
		this.setOnSystemUiVisibilityChangeListener(this);

		mSeekBar.setOnSeekBarChangeListener(this);
		mBtnFullscreen.setVisibility(VISIBLE);
		// Controls start hidden and the busy view visible until a touch or player events change
		// them.
		mLayoutControls.setVisibility(GONE);
		mLayoutTime.setVisibility(GONE);
		busyView.setVisibility(View.VISIBLE);
		mBtnPause.setOnClickListener(new OnClickListener(){
			@SuppressWarnings("deprecation")
			public void onClick(View v) {
				playerPauseRestart();
			}
		});
		mBtnAudio.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// get a count of the available audio tracks
				int audioCount = mPlayer.getAudioCount();
				// With one track or none the list is never opened.
				if(audioCount > 1) {
					mLayoutTime.setVisibility(View.INVISIBLE);
					audioListView.setVisibility(View.VISIBLE);
					ArrayList<String> languagesArray = new ArrayList<String>();
					// extract the language definition from the audio properties
					for(int i=0; i<audioCount; i++){
						int count = mPlayer.getAudioProperty(i).getPropertyCount();
						for(int j=0; j<count; j++) {
							// Each "language" property adds one entry, so list positions line up
							// with track indices only when every track has exactly one such
							// property. The part after the first hyphen, or the whole value when
							// there is none (indexOf gives -1, plus 1 is 0), decides the label.
							// For example, "XX-TUR" becomes "Türkçe" and any other value becomes
							// "Orijinal".
							if(mPlayer.getAudioProperty(i).getKey(j).equals("language")) {
								String language = mPlayer.getAudioProperty(i).getValue(j).toString().toUpperCase();
								if(language.substring(language.indexOf("-")+1).equals("TUR")) {
									language = "Türkçe";
								}
								else {
									language = "Orijinal";
								}
								languagesArray.add(language);
							}
						}
					}
					// set adapter to the list view
				    ArrayAdapter<String> veriAdaptoru = new ArrayAdapter<String>(PlaybackActivityForVod.act, R.layout.item_player_setting, R.id.tv_player_setting, languagesArray);
					audioListView.setAdapter(veriAdaptoru);
					audioListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
							audioListView.setVisibility(View.INVISIBLE);
							// The chosen track takes effect only through commitSelection.
							mPlayer.selectAudio(position);						
							mPlayer.commitSelection();
							String language = "";
							int propCount = mPlayer.getAudioProperty(position).getPropertyCount();
							for(int j=0; j<propCount; j++) {
								if(mPlayer.getAudioProperty(position).getKey(j).equals("language")) {
									language = "" + mPlayer.getAudioProperty(position).getValue(j);
								}
							}
							// The same hyphen rule reduces the track to "TUR" or "ORJ", which
							// fills the %1 placeholder of the toast text and picks the button
							// icon.
							if(language.substring(language.indexOf("-")+1).toUpperCase().equals("TUR")) {
								language = "TUR";
							}
							else {
								language = "ORJ";
							}
							String text = getContext().getResources().getString(R.string.playerGuiAudioSelected);
							text = text.replace("%1", language);
							Toast toast = Toast.makeText(getContext(), text, 5000);
							toast.show();
							if(language.toUpperCase().equals("ORJ")) {
								mBtnAudio.setImageResource(R.drawable.lang_orj);
							}
							if(language.toUpperCase().equals("TUR")) {
								mBtnAudio.setImageResource(R.drawable.lang_tur);
							}
						}
					});
				}
			}
		});
		subtitlesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the first two URLs get a label, and "Kapalı" is appended after the last
				// one. For example, three URLs give Türkçe, İngilizce and Kapalı, so the third URL
				// has no entry; no URLs give an empty list.
				ArrayList<String> subtitlesUrlArray = PlaybackActivityForVod.subtitlesUrlArray;
				final ArrayList<String> subtitlesArray = new ArrayList<String>();

				for(int i=0;i<subtitlesUrlArray.size();i++){
					if(i == 0){ subtitlesArray.add("Türkçe");}
					if(i == 1){ subtitlesArray.add("İngilizce");}
					if(i+1==subtitlesUrlArray.size()){ subtitlesArray.add("Kapalı");}
				}
				mLayoutTime.setVisibility(View.INVISIBLE);
				subtitleListView.setVisibility(View.VISIBLE);

				ArrayAdapter<String> veriAdaptoru = new ArrayAdapter<String>(PlaybackActivityForVod.act, R.layout.item_player_setting, R.id.tv_player_setting, subtitlesArray);
				subtitleListView.setAdapter(veriAdaptoru);
				subtitleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
						subtitleListView.setVisibility(View.INVISIBLE);
						int subOffIcon = R.drawable.sub_off;
						// Position 0 loads subtitleUrl and every other position loads
						// orjSubtitleUrl.
						String whichSubtitle = ( position==0 ) ? PlaybackActivityForVod.subtitleUrl : PlaybackActivityForVod.orjSubtitleUrl;
						// Every entry but the last turns subtitles on. A label whose first three
						// letters are "TÜR" counts as "TUR", and any other label as "ENG".
						if(position != subtitlesArray.size() - 1) {
							subtitlesEnabled = true;
							String language = subtitlesArray.get(position).substring(0,3).toUpperCase().equals("TÜR") ? "TUR" : "ENG";
							String text = getContext().getResources().getString(R.string.playerGuiSubtitleSelected);
							text = text.replace("%1", language);
							Toast toast = Toast.makeText(getContext(), text, 5000);
							toast.show();

							subtitlesButton.setImageResource(subtitlesEnabled? (language.equals("TUR") ? R.drawable.subtitles_tur : R.drawable.subtitles_en) : R.drawable.sub_off);
							// The shared object is replaced before loading, so the subtitle thread
							// sees no blocks until the new file arrives.
							DRMPlayer.subtitles = new TTMLSubtitles();
							DRMPlayer.subtitles.loadFromURL(whichSubtitle, new OTTProxyObjectListener() {
								@Override
								public void onObjectLoaded(final OTTProxyObject object) {
									// Posted to the parent view's thread. The blocks are sorted
									// there and a sorted copy is written to a temp file in the
									// cache directory. Any exception is swallowed, and a failed
									// load does nothing.
									DRMPlayer.getParentView().post(new Runnable() {
										@Override
										public void run() {
											try {
												DRMPlayer.subtitles.sort();
												File cacheDir = DRMPlayer.getParentView().getContext().getCacheDir();
												File subtitlesXmlFile = File.createTempFile("sortedsubs_", ".xml", cacheDir);
												String substitlesXmlPath = subtitlesXmlFile.getAbsolutePath();
												DRMPlayer.subtitles.save(substitlesXmlPath);
											}
											catch (Exception e) {
											}
										}
									});
								}

								@Override
								public void onObjectFailed(final OTTProxyObject object, final int error) {
								}
							});
						}
						// The last entry is always the off choice. subtitlesEnabled is now false,
						// so the toast uses the "off" string and the icon is sub_off.
						if(position == subtitlesArray.size() - 1) {
							subtitlesEnabled = false;
							String text = getContext().getResources().getString(subtitlesEnabled?R.string.playerGuiSubtitlesOn:R.string.playerGuiSubtitlesOff);
							Toast toast = Toast.makeText(getContext(), text, 5000);
							toast.show();
							subtitlesButton.setImageResource(subtitlesEnabled?R.drawable.sub_tur:subOffIcon);
						}
					}
				});
			}
		});
		setFullscreenIcon(R.drawable.fullscreen_button);
		mBtnFullscreen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
	}

	public void showSoftKeys() {
		hidingSoftkeys = false;
		setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
	}

	public void hideSoftKeys() {
		hidingSoftkeys = true;
		setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}

	public static void setFullscreenIcon(int resourceId) {
		mBtnFullscreen.setBackgroundResource(resourceId);
	}

	/**
	 * Any running subtitle thread is stopped first so that at most one exists, and a new one
	 * starts only for a non-null player.
	 */
	void setPlayer(VODXPlayer player) {
		mPlayer = player;
		stopSubtitleTimer();
		if(null != mPlayer) {
			startingUp();
			mPlayer.setOnEventListener(this);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts the subtitle thread after a reattach, since onDetachedFromWindow stopped it.
		if (mPlayer != null && subtitleTimer == null) {
			startingUp();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopSubtitleTimer();
		super.onDetachedFromWindow();
	}

	/**
	 * Interrupting ends the thread through the InterruptedException in sleep. An interrupt that
	 * arrives while it is posting leaves the flag set, so the next sleep throws at once.
	 */
	private void stopSubtitleTimer() {
		if (subtitleTimer != null) {
			subtitleTimer.interrupt();
			subtitleTimer = null;
		}
	}

	private Thread subtitleTimer;
	/**
	 * Every second it posts a scan to the UI thread. The first block whose start and end times
	 * enclose the position sets the text and stops the scan, and each block that misses clears it.
	 * Example: blocks 1000–3000 and 5000–7000 at position 4000 leave the text blank; at 6000 the
	 * first clears it and the second sets it.
	 */
	private void startingUp(){
		subtitleTimer = new Thread(){
			public void run(){
				while(true){
					try {
						sleep(1000);
						PlaybackActivityForVod.act.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (mPlayer == null || DRMPlayer.subtitles == null || DRMPlayer.subtitles.blocks == null)
									return;
								if (subtitlesEnabled) {
									subtitleView.setVisibility(View.VISIBLE);
									for (int i = 0; i < DRMPlayer.subtitles.blocks.size(); i++) {
										if (DRMPlayer.subtitles.blocks.get(i).startTime <= mPlayer.getPosition() && DRMPlayer.subtitles.blocks.get(i).endTime >= mPlayer.getPosition()) {
											subtitleView.setText(DRMPlayer.subtitles.blocks.get(i).text);
											return;
										}
										if (DRMPlayer.subtitles.blocks.get(i).endTime < mPlayer.getPosition() || DRMPlayer.subtitles.blocks.get(i).startTime > mPlayer.getPosition()) {
											subtitleView.setText("");
										}
									}
								} else {
									subtitleView.setVisibility(View.GONE);
								}
							}
						});
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
			}
		};
		subtitleTimer.start();
	}
	/**
	 * Works through the Handler, so it can be called from any thread.
	 */
	public void showMediaController() {
		if(mPlayer == null) {
			// There is no player so lets not do anything
			return;
		}
		// message the UI thread to show the controls
		handler.sendEmptyMessage(MSG_SHOW_CONTROLLER);
	}

	public void hideController() {
		handler.sendEmptyMessage(MSG_HIDE_CONTROLLER);
	}

	/**
	 * The Timer is nulled because a cancelled Timer cannot schedule again; the next show creates a
	 * fresh one.
	 */
	private void hideControllerImpl() {
		// stop the UI update timer
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
			tmTask = null;
		}
		// hide the audio/seek controls
		mLayoutControls.setVisibility(View.GONE);
		mLayoutTime.setVisibility(View.GONE);
		audioListView.setVisibility(View.GONE);
		subtitleListView.setVisibility(View.GONE);
		if(hidingSoftkeys) {
			setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}

	private void showMediaControllerImpl() {
		Log.i(TAG,"Touch screen, layout status is " + mLayoutControls.getVisibility());
		// update the "last time" to now... this is used to decide if we need to remove the UI later on
		mLastUpdateTime = new Date(System.currentTimeMillis());
		// Only a hidden-to-shown change starts the timer. Later calls only refresh
		// mLastUpdateTime, which pushes back the 5-second auto-hide.
		if(mLayoutControls.getVisibility() == View.GONE) {
			Log.i(TAG,"mIsStop is " + mIsStop);
			if (!mIsStop) {
				mDuration = mPlayer.getDuration();
				mPos = 0;
				String str = DateUtils.formatElapsedTime(mDuration / 1000);
				if (mPlayer.isLiveStreaming()) {
					String text = getContext().getResources()
							.getString(R.string.playerGuiLivePosition);
					mDurationText.setText(text);
				} else {
					mDurationText.setText(str);
				}
				Log.i(TAG, String.format("Duration is %s.", str));
			}
			if (tmTask != null) {
				tmTask = null;
			}
			tmTask = new TimerTask() {
				public void run() {
					// need to send a message to have it done on the main UI thread if this is GUI related
					handler.sendEmptyMessage(MSG_UPDATE_UI);
				}
			};
			// Normally null here, since hideControllerImpl clears it.
			if (mTimer == null) {
				mTimer = new Timer();
			}
			// have the GUI update ui 5 times a second
			mTimer.schedule(tmTask, 0, 200);
			mLayoutControls.setVisibility(View.VISIBLE);
			mLayoutTime.setVisibility(View.VISIBLE);
			mLayoutTime.bringToFront();

			Log.i(TAG,"mLayoutTime show " + mLayoutTime.getVisibility());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both requests are queued on the Handler and run after this returns. The first shows the
		// controls and the second only refreshes the timestamp. The 100 ms sleep blocks the
		// calling thread. Returning false leaves the gesture unconsumed.
		showMediaController();
		// pause briefly before requesting the controls again
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		showMediaController();
		return false;
	}

	public void onSystemUiVisibilityChange(int visibility) {
		if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
			// The event argument is not used by onTouchEvent, so null is passed.
			onTouchEvent(null);
		}
	}

	public void onStartTrackingTouch(SeekBar bar) {
		mTrackProgressing = true;
	}

	public void onProgressChanged(SeekBar bar, int posValue, boolean fromUser) {
		// During a VOD drag, progress maps to milliseconds. Example: max 100, progress 30 and
		// duration 600000 give 180000 ms, shown as "03:00".
		if (mTrackProgressing && !mPlayer.isLiveStreaming()) {
			int currentPos = (int) (posValue * mDuration / mSeekBar.getMax());
			String str = DateUtils.formatElapsedTime(currentPos / 1000);
			mPositionText.setText(str);
		}
	}

	public void onStopTrackingTouch(SeekBar bar) {
		int iCurrent = bar.getProgress();
		int iMax = bar.getMax();
		int iNewPosition;
		// Live positions are mapped linearly between min and max. Example: min -60000, max 0 and
		// progress 50 of 100 give -60000 + 50 × 60000 / 100 = -30000.
		if(mPlayer.isLiveStreaming()) {
			iNewPosition = (int) (mPlayer.getMinPosition() + (iCurrent * (mPlayer.getMaxPosition() -
					mPlayer.getMinPosition()) / iMax));
			mTrackProgressing = false;
		}
		else {
			iNewPosition = (int) (iCurrent * mDuration / iMax);
			mTrackProgressing = false;
		}
		if (mPlayer != null) {
			Log.i(TAG, "Seek To " + iNewPosition);
			long maxPos = mPlayer.getMaxPosition();
			long minPos = mPlayer.getMinPosition();
			// Seeks outside the player's current range are logged and dropped.
			if(iNewPosition <= maxPos  && iNewPosition >= minPos) {
				mPlayer.setPosition(iNewPosition);
			}
			else {
				Log.e(TAG, "Seek out of bounds [" + minPos + ", " + maxPos + "]");
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void playerPauseRestart(){
		if (mPlayer != null) {
			// Pausing also shows the controls, which then stay up because the auto-hide skips
			// paused playback.
			if(!mIsPaused){
				mPlayer.pause();
				showMediaController();
				mBtnPause.setImageResource(R.drawable.player_gui_play_button);
				mIsPaused = true;
			}
			else if(mIsPaused){
				mPlayer.start();
				mBtnPause.setImageResource(R.drawable.player_gui_pause_button);
				mIsPaused = false;
			}
		}
	}

	public void refreshPlaybackState(VODXPlayer player) {
		// Syncs the flag and icon with the player's real status, such as after it was paused
		// elsewhere.
		mIsPaused = player.getPlayerStatus() == VOOSMPType.VO_OSMP_STATUS.VO_OSMP_STATUS_PAUSED;
		if(mIsPaused) {
			showMediaController();
			mBtnPause.setImageResource(R.drawable.player_gui_play_button);
		}
		else {
			mBtnPause.setImageResource(R.drawable.player_gui_pause_button);
		}
	}

	public void setBusy(boolean busy) {
		if(busy) {
			// make sure we dont have the player gui controls showing
			mLayoutControls.setVisibility(View.GONE);
			mLayoutTime.setVisibility(View.GONE);
			busyView.setVisibility(View.VISIBLE);
		}
		else {
			busyView.setVisibility(View.GONE);
		}
	}

	public void setSubtitles(boolean sub) {
		subtitlesEnabled = sub;
		// The button is hidden together with the flag.
		subtitlesButton.setVisibility(subtitlesEnabled ? View.VISIBLE : View.GONE);
	}

	@Override
	public com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE onVOEvent(
			com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID nID, int nParam1, int nParam2, Object obj) {
		switch (nID) {
			case VO_OSMP_CB_PLAY_COMPLETE:
				// Completion goes through the Handler, which pauses the player, while the
				// buffering events below change busyView directly in this callback.
				handler.sendEmptyMessage(MSG_PLAYCOMPLETE);
				break;
			case VO_OSMP_CB_VIDEO_START_BUFFER:
				busyView.setVisibility(View.VISIBLE);
				break;
			case VO_OSMP_CB_VIDEO_STOP_BUFFER:
				busyView.setVisibility(View.GONE);
				break;
			case VO_OSMP_CB_AUDIO_START_BUFFER:
				busyView.setVisibility(View.VISIBLE);
				break;
			case VO_OSMP_CB_AUDIO_STOP_BUFFER:
				busyView.setVisibility(View.GONE);
				break;
			case VO_OSMP_CB_VIDEO_RENDER_START:
				busyView.setVisibility(View.GONE);
				break;
			case VO_OSMP_SRC_CB_BA_HAPPENED:
				Log.v(TAG, "OnEvent VOOSMP_SRC_CB_BA_Happened, param is " + nParam1);
				break;
			case VO_OSMP_SRC_CB_DOWNLOAD_FAIL_WAITING_RECOVER:
				Log.v(TAG, "OnEvent VOOSMP_SRC_CB_Download_Fail_Waiting_Recover, param is " + nParam1);
				break;
			case VO_OSMP_SRC_CB_DOWNLOAD_FAIL_RECOVER_SUCCESS:
				Log.v(TAG, "OnEvent VOOSMP_SRC_CB_Download_Fail_Recover_Success, param is " + nParam1);
				break;
			case VO_OSMP_SRC_CB_OPEN_FINISHED:
				Log.v(TAG, "OnEvent VOOSMP_SRC_CB_Open_Finished, param is " + nParam1);
				Log.i(TAG, "Starting playback");
				// Runs when the source opens. The audio button appears only with several audio
				// tracks and the quality indicator only with several video tracks. The busy view
				// stays up until render start or a stop-buffer event.
				selectedAudio = mPlayer.getPlayingAsset().getAudioIndex();

				// see if we can turn on/off the audio controls
				int audioCount = mPlayer.getAudioCount();
				int videoCount = mPlayer.getVideoCount();
				mBtnAudio.setVisibility(audioCount > 1 ? View.VISIBLE : View.GONE);
				qualityIndicator.setVisibility(videoCount > 1 ? View.VISIBLE : View.GONE);
				busyView.setVisibility(View.VISIBLE);
				break;
			case VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO:
				VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT event = VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.valueOf(nParam1);
				switch (event)
				{
					case VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_BITRATE_CHANGE:
						Log.v(TAG,
								"OnEvent VOOSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_BITRATE_CHANGE, param2 is "
										+ nParam2);
						break;

					case VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_MEDIATYPE_CHANGE:
						Log.v(TAG,
								"OnEvent VOOSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_MEDIATYPE_CHANGE, param2 is "
										+ nParam2);
						VO_OSMP_AVAILABLE_TRACK_TYPE type = VO_OSMP_AVAILABLE_TRACK_TYPE.valueOf(nParam2);
						switch (type)
						{
							case VO_OSMP_AVAILABLE_PUREAUDIO:
								Log.v(TAG,
										"OnEvent VOOSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_MEDIATYPE_CHANGE, VOOSMP_AVAILABLE_PUREAUDIO");
								// Only within the first 6000 ms of position: with several audio
								// tracks the stored one is reselected, otherwise the position is
								// set to 0.
								if (mPlayer.getPosition() < 6000) {
									Log.v("||||||", mPlayer.getPosition() + "");
									if (mPlayer.getAudioCount() > 1) {
										mPlayer.selectAudio(selectedAudio);
										mPlayer.commitSelection();
										Log.v("||||||", "+1 Audio");
									} else {
										mPlayer.setPosition(0);
										mPlayer.setPosition(0);
										mPlayer.setPosition(0);
										Log.v("||||||", "1 Audio");
									}
								}
								break;
							case VO_OSMP_AVAILABLE_AUDIOVIDEO:
								Log.v(TAG,
										"OnEvent VOOSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_MEDIATYPE_CHANGE, VOOSMP_AVAILABLE_AUDIOVIDEO");
								Log.e("^^^^", "AUDIOVIDEO");
								break;
							case VO_OSMP_AVAILABLE_PUREVIDEO:
								Log.v(TAG,
										"OnEvent VOOSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_MEDIATYPE_CHANGE, VOOSMP_AVAILABLE_PUREVIDEO");
								Log.e("''''", "PUREVIDEO");
								break;
						}
						break;

					default:
						break;
				}
				break;
			default:
				break;
		}
		// Every event is acknowledged with no error, handled or not.
		return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	@Override
	public com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE onVOSyncEvent(
			com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_SYNC_EVENT_ID nID, int nParam1, int nParam2, Object obj) {
		// Sync events are acknowledged without any action.
		return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}
}
