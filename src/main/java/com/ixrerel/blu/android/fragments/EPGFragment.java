/*
 * Shows a program guide screen that loads a channel list and then one ChannelEPG per channel, with
 * every load reporting to one shared OTTProxyObjectListener; once every expected EPG has reported,
 * the EpgLayout is filled. Tapping a program opens a summary dialog whose action button depends on
 * whether the program has a catch-up URL or is inside its start-over window. For a user with a
 * non-empty session id, an entitlement request decides what that button does: start playback or
 * show a warning. Without a session, a playable program opens the login frame in the settings
 * drawer instead. onPause cancels pending loads and flags them, and onResume restarts from the
 * channel list.
 */
package com.ixrerel.blu.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixrerel.blu.android.HomeActivity;
import com.ixrerel.blu.android.PlaybackActivityForVod;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.adapters.SettingsMenuItemAdapter;
import com.ixrerel.blu.android.applications.IxreRelBLUApplication;
import com.ixrerel.blu.android.db.MyDbSQLite;
import com.ixrerel.blu.android.utils.BaseBackPressedListener;
import com.ixrerel.blu.android.utils.DateUtils;
import com.ixrerel.blu.android.utils.QuarkAsyncPostConnection;
import com.ixrerel.blu.android.utils.QuarkConfigurations;
import com.ixrerel.blu.android.utils.QuarkPostConnectionResponse;
import com.ixrerel.blu.androidutil.epg.EpgLayout;
import com.ixrerel.blu.androidutil.epg.EpgLayoutListener;
import com.google.analytics.tracking.android.MapBuilder;
import com.syrelio.ott.ApplicationConfiguration;
import com.syrelio.ott.ChannelEPG;
import com.syrelio.ott.ChannelList;
import com.syrelio.ott.OTTProxyObject;
import com.syrelio.ott.OTTProxyObjectListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * EPG Fragment.
 */
public class EPGFragment extends Fragment {
	/**
	 * Static and shared by every instance; built in onCreateView with Retry, which reloads the
	 * channel list, and Cancel. Its message is replaced before each show.
	 */
	public static AlertDialog errorDialog = null;
	/**
	 * Built with a single OK button; each entitlement outcome overwrites its message before
	 * showing it.
	 */
	public static AlertDialog warningDialog = null;
	/**
	 * Context, fragment manager and database are static and reassigned on every onCreateView.
	 */
	public static Context ctx;
	public static MyDbSQLite db;
	public static FragmentManager fm;
	public final static int PICK_EPG_TRAFFICKEY = 1;
	/**
	 * Holds only the most recently created ChannelEPG; epgs keeps all of them.
	 */
	private static ChannelEPG EPGChannel;
	public static int position;

	private View busyView = null;
	public static ProgressBar loadingProgressBar;
	private ChannelList channelList = null;
	private ArrayList<ChannelEPG> epgs = null;
	/**
	 * Static; assigned only when an entitlement response has an "action" key, and a null value at
	 * check time produces the connectivity error.
	 */
	private static String entitlementStatus = null;
	/**
	 * Number of ChannelEPG loads still pending: set to the channel count in loadChannelEPGs and
	 * decremented in onObjectLoaded. The layout is initialized once it reaches zero or below.
	 */
	private int epgsExpected = 0;
	/**
	 * Set in onPause when loading had started but not finished, so that onResume restarts from the
	 * channel list.
	 */
	private boolean loadsInterrupted = false;
	private EpgLayout epg = null;
	private ChannelList.Channel selectedChannel = null;

	private String selectedChannelName ;
	private boolean startOver = false;
	/**
	 * Both indexes stay -1 until a program is tapped.
	 */
	private int selectedProgramIndex = -1;
	private int selectedChannelIndex = -1; 

	private OTTProxyObjectListener ottListener;
	private EpgLayoutListener epgListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Builds the view, wires the OTT and EPG listeners, creates both dialogs, then starts
		// loading through handleIntent.
		IxreRelBLUApplication.setWhichFrag(IxreRelBLUApplication.getMenuPosition());
		HomeActivity.buttonSearch.setVisibility(View.GONE);
		HomeActivity.buttonFilter.setVisibility(View.GONE);
		Activity activity = this.getActivity();
		((HomeActivity) activity).setOnBackPressedListener(new BaseBackPressedListener(activity));
		ctx = getActivity();
		fm = this.getFragmentManager();
		db = new MyDbSQLite(ctx);
		View rootView = inflater.inflate(R.layout.fragment_epg, container, false);
		// The screen name set here is read back with get("&cd") as the label of every alert event
		// below.
		HomeActivity.easyTracker.set("&cd", "Geri Al İzle");
		HomeActivity.easyTracker.send(MapBuilder.createAppView().build());

		busyView = rootView.findViewById(R.id.epgBusyView);
		epg = (EpgLayout) rootView.findViewById(R.id.epgView);
		loadingProgressBar = (ProgressBar) rootView.findViewById(R.id.epg_progress);
		// Tints the indeterminate spinner with the catch-up cell color using MULTIPLY.
		loadingProgressBar.getIndeterminateDrawable().setColorFilter(
				ctx.getResources().getColor(R.color.epg_cell_catchup_color),
				PorterDuff.Mode.MULTIPLY);

		/**
		 * OTT proxy handler
		 * 
		 */
		ottListener = new OTTProxyObjectListener() {
			@Override
			public void onObjectLoaded(OTTProxyObject object) {
				// Objects are matched by reference: the current channel list triggers the EPG
				// loads, while anything else is searched for in epgs.
				if (object == channelList) {
					setBusy(false);
					populateFieldsWithChannelList();
					loadChannelEPGs();
				}
				else if (epgs != null) {
					for (int i = 0; i < epgs.size(); i++) {
						if (object == epgs.get(i)) {
							// Each matching EPG decrements once; with 3 channels the count goes 3,
							// 2, 1, 0 and the third load initializes the layout.
							epgsExpected--;
							break;
						}
					}
					if (epgsExpected <= 0) {
						setBusy(false);
						epg.initialize(channelList, epgs, epgListener);
					}
				}
			}
			@Override
			public void onObjectFailed(OTTProxyObject object, int error) {
				// Error codes are widened to long and combined into err*10000 minus a fixed
				// offset. For error 5, the channel list gives (500-23)*100-62 = 47638, and any
				// other object gives (500-24)*100-63 = 47537.
				long err = error;
				if (object == channelList)
					err = (err * 100L - 23L) * 100L - 62L;
				else
					err = (err * 100L - 24L) * 100L - 63L;
				// The dialog's message is replaced on every failure, and its Retry button reloads
				// from the channel list.
				errorDialog.setMessage(ApplicationConfiguration.appendErrorCodeToMessage(getActivity(), err, getResources().getString(R.string.epgActivityFailedDueToConnectivity)));
				setBusy(false);
				HomeActivity.easyTracker.send(MapBuilder.createEvent("action_alert", "FailedDueToConnectivity " +err, "" + HomeActivity.easyTracker.get("&cd"), null).build());

				errorDialog.show();
			}
		};

	
		/**
		 *  Epg listener
		 * 
		 */
		epgListener = new EpgLayoutListener() {		

			@Override
			public void onProgramSelected(final int channelId, final ChannelList.Program program) {

				// Linear search for the channel whose editorialId equals the tapped channelId,
				// stopping at the first match.
				for (int j = 0; j< channelList.channels.size();j++){			
					ChannelList.Channel channel = channelList.channels.get(j);

					if (channel.editorialId == channelId){
						selectedChannel = channel;
						selectedChannelName = selectedChannel.title;
						selectedChannelIndex = j;	
						Log.e("###selectedChannelIndex", "" + selectedChannelIndex);
						break;
					}
				}
				// Records the index of the first program in that channel's EPG whose name matches
				// the tapped program.
				for (int j = 0; j< epgs.get(selectedChannelIndex).programs.size();j++){			
						
					if (epgs.get(selectedChannelIndex).programs.get(j).getName() == program.getName()){
						
						selectedProgramIndex = j;	
						Log.e("###selectedProgramIndex", "" + selectedProgramIndex);			
						
						break;
					}
				}


				final AlertDialog EPGSummary = new AlertDialog.Builder(new ContextThemeWrapper(ctx, android.R.style.Theme_Dialog)).create();
				String channelLogo =selectedChannel.logoURL;
				String programName = program.name;
				String programDescription = program.description;
				String programStartTime = program.startTime;
				String programDuration = program.duration;
				EPGSummary.setCancelable(true);
				// startOver is a field and is set here for each selection. It is also reset by the
				// back button and by the login path below.
				startOver = DateUtils.getIsTimeForStartOver(programStartTime, programDuration);
				
				View dialoglayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_epg, null);
				ScrollView scrollArea = (ScrollView) dialoglayout.findViewById(R.id.sv_epg_popUp);
				ImageView logo = (ImageView) dialoglayout.findViewById(R.id.iv_dialog_epg);
				TextView progName = (TextView) dialoglayout.findViewById(R.id.tw_dialog_epg_name);
				TextView progTime = (TextView) dialoglayout.findViewById(R.id.tw_dialog_epg_time);
				TextView progDesc = (TextView) dialoglayout.findViewById(R.id.tw_dialog_epg_desc);
				final Button progGoBack = (Button) dialoglayout.findViewById(R.id.but_dialog_epg_back);		
				final Button progAction = (Button) dialoglayout.findViewById(R.id.but_dialog_epg_action);	
				progGoBack.setBackgroundResource(R.drawable.oyver_button);
				
				LinearLayout.LayoutParams lp_logo = null;
				RelativeLayout.LayoutParams lp_scroll = null;
				
				// Landscape
				if(HomeActivity.width>HomeActivity.height){
					
					dialoglayout.setMinimumWidth((int)(HomeActivity.height*0.80));
					lp_logo = new LinearLayout.LayoutParams((int)(HomeActivity.height*0.20), (int)(HomeActivity.height*0.20));				
					lp_scroll = new RelativeLayout.LayoutParams((int)(HomeActivity.height*0.80), (int)(HomeActivity.height*0.70));
				}

				// Portrait
				if(HomeActivity.width<HomeActivity.height){
					dialoglayout.setMinimumWidth((int)(HomeActivity.width*0.80));

					lp_logo = new LinearLayout.LayoutParams((int)(HomeActivity.width*0.20), (int)(HomeActivity.width*0.20));
					lp_scroll = new RelativeLayout.LayoutParams((int)(HomeActivity.width*0.80), (int)(HomeActivity.width*0.70));
				}					
				logo.setLayoutParams(lp_logo);
				logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
				scrollArea.setLayoutParams(lp_scroll);			
			
				// Dismissing through this button also clears startOver, so a later selection
				// starts from a clean value.
				progGoBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						EPGSummary.dismiss();
						startOver = false;

					}
				});
				EPGSummary.setView(dialoglayout);	

				ImageLoader.getInstance().displayImage(channelLogo, logo, IxreRelBLUApplication.assetOptions, IxreRelBLUApplication.animateFirstListener);
				progName.setText(programName);
				progTime.setText(DateUtils.getStartTimeInFormat(programStartTime) + " - " + DateUtils.getEndTimeInFormat(DateUtils.getStartTimeInDateFormat(programStartTime), programDuration));
				progDesc.setText(programDescription);

				// A catch-up URL wins over start-over. The button gets no click handler here; one
				// is only attached when the entitlement response arrives.
				if(program.catchupUrl != null){
					progAction.setVisibility(View.VISIBLE);
					progAction.setText(R.string.live_tv_watch);
					progAction.setBackgroundResource(R.drawable.fav_button);
					
				}else if (startOver){
					progAction.setVisibility(View.VISIBLE);
					progAction.setText(R.string.live_tv_start_over);
					progAction.setBackgroundResource(R.drawable.izle_button);
			
				}else{
					progAction.setVisibility(View.GONE);
				
				}

				// User login control
				if(db.getUser() != null){
					// The entitlement request, and showing the dialog, happen only for a stored
					// user with a non-empty session id.
					if(db.getUser().sessionId != null && !db.getUser().sessionId.equals("")){
						
						/**
						 * Entitlement check
						 * 
						 */
						String entitlementCredentials="asset_id="+selectedChannel.editorialId+"&user_id="+db.getUser().getUserId()+"&type=live";
						QuarkAsyncPostConnection postConnection = new QuarkAsyncPostConnection();
						postConnection.delegate = new QuarkPostConnectionResponse() {
							@Override
							public void QuarkPostConnectionFinish(String output) {
								// A body that is not JSON is only logged, which leaves
								// entitlementStatus at its previous value.
								try {
									JSONObject jsonObject = new JSONObject(output);
									if(jsonObject.has("action")){
										entitlementStatus = jsonObject.getString("action");
										Log.e("%%%",entitlementStatus);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

								// Error 25093 reuses errorDialog, so its Retry reloads the channel
								// list rather than repeating this request.
								if (entitlementStatus == null) {
									int error = 25093;
									errorDialog.setMessage(ApplicationConfiguration.appendErrorCodeToMessage(ctx, error, ctx.getResources().getString(R.string.assetActivityFailedDueToConnectivity)));
									HomeActivity.easyTracker.send(MapBuilder.createEvent("action_alert", "FailedDueToConnectivity " +error, "" + HomeActivity.easyTracker.get("&cd"), null).build());
									errorDialog.show();
								} else {
									// User bought or subscribed or tvod
									if (entitlementStatus.equals("watch")) {
										if(!(selectedChannel.streamChallenge == null) && !(selectedChannel.streamChallenge.equals(""))){
											progAction.setClickable(true);
											progAction.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													// The playback intent always carries channelId, and
													// carries "url" only for catch-up or start-over.
													Intent intent = new Intent(getActivity(), PlaybackActivityForVod.class);
													// Store channel ID in intent
													intent.putExtra("channelId", channelId);
													if(program.catchupUrl != null){
														intent.putExtra("url",program.catchupUrl);
														HomeActivity.easyTracker.send(MapBuilder.createEvent("action_play_CatchUp", selectedChannelName, program.name, null).build());
													}
													
													// For start-over, the URL is built from the program
													// start in seconds since 1970, and the start-over
													// flag is passed along.
													if(program.catchupUrl == null &&  startOver == true){
														String startOverUrl =selectedChannel.getStartoverURL(program.getStartTimeInSecondsSince1970());
														intent.putExtra("url",startOverUrl);
														intent.putExtra("isStartOver",startOver);
														HomeActivity.easyTracker.send(MapBuilder.createEvent("action_play_StartOver", selectedChannelName, program.name, null).build());
													}
													
													startActivity(intent);
													EPGSummary.dismiss();	
													// The button is made unclickable once playback has
													// been launched.
													progAction.setClickable(false);
												}
											});
										}

									}
									// Users who doesn't bought
									else if (entitlementStatus.equals("buysport")|| entitlementStatus.equals("buytvod")) {
										progAction.setClickable(true);
										progAction.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												String text = ctx.getResources().getString(R.string.liveTvContentEntitlementFailedDueToNotBought);
												warningDialog.setMessage(text);
												HomeActivity.easyTracker.send(MapBuilder.createEvent("action_alert", "EntitlementFailedDueToNotBought", "" + HomeActivity.easyTracker.get("&cd"), null).build());
												warningDialog.show();	
											}
										});
									}
									// User not subscribed
									else if (entitlementStatus.equals("buysportpackage") || entitlementStatus.equals("buypackage") ) {
										progAction.setClickable(true);
										progAction.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												String text = ctx.getResources().getString(R.string.liveTvContentEntitlementFailedDueToNotSubscribed);
												warningDialog.setMessage(text);
												HomeActivity.easyTracker.send(MapBuilder.createEvent("action_alert", "EntitlementFailedDueToNotSubscribed", "" + HomeActivity.easyTracker.get("&cd"), null).build());
												warningDialog.show();
											}
										});
									} else if (entitlementStatus.equals("missing")) {
										progAction.setClickable(true);
										progAction.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
											
												String text = ctx.getResources().getString(R.string.assetActivityEntitlementFailedDueToMissing);
												warningDialog.setMessage(text);
												HomeActivity.easyTracker.send(MapBuilder.createEvent("action_alert", "assetActivityEntitlementFailedDueToMissing", "" + HomeActivity.easyTracker.get("&cd"), null).build());
												warningDialog.show();
											}
										});
									}
								}
							}
						};
						String urlEncoded;
						// The query string is URI-encoded, keeping
						// IxreRelBLUApplication.ALLOWED_URI_CHARS unescaped, before being posted.
						urlEncoded = Uri.encode(entitlementCredentials, IxreRelBLUApplication.ALLOWED_URI_CHARS);
						postConnection.execute(QuarkConfigurations.ENTITLEMENT_URL, urlEncoded);

						EPGSummary.show();
					}
				}
	
				// Without a usable session, a playable program opens the login frame in the
				// settings drawer and clears startOver; the summary dialog is not shown on this
				// path.
				if ((db.getUser() == null || db.getUser().getSessionId() == null
						|| "".equals(db.getUser().sessionId)) && (program.catchupUrl != null || startOver == true)) {

					HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerSettingsList);
					SettingsMenuItemAdapter.setLoginFrameOnView();

					startOver = false;
				}
			}

		};

		// Not cancelable, so the user has to pick Retry or Cancel.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		String text = getResources().getString(R.string.epgActivityFailedDueToConnectivity);
		alertDialogBuilder.setMessage(text);
		alertDialogBuilder.setCancelable(false);
		text = getResources().getString(R.string.dialogButtonRetry);
		alertDialogBuilder.setPositiveButton(text,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// If retry, retry to load channel list
				handleIntent(getActivity().getIntent());
			}
		});
		text = getResources().getString(R.string.dialogButtonCancel);
		alertDialogBuilder.setNegativeButton(text,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		errorDialog = alertDialogBuilder.create();

		// The default message is overwritten by each entitlement branch before showing.
		AlertDialog.Builder warningDialogBuilder = new AlertDialog.Builder(getActivity());
		String warningText = getResources().getString(R.string.liveTvContentEntitlementFailedDueToNotSubscribed);
		warningDialogBuilder.setMessage(warningText);
		warningDialogBuilder.setCancelable(false);
		warningText = getResources().getString(R.string.dialogButtonOK);
		warningDialogBuilder.setNegativeButton(warningText,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});

		warningDialog = warningDialogBuilder.create();

		// Starts loading only after both dialogs exist, since load failures call
		// errorDialog.show().
		handleIntent(getActivity().getIntent());

		return rootView;
	}

	


	/**
	 * Delegates to handleIntent, which ignores the intent and reloads the channel list.
	 */
	protected void onNewIntent(Intent intent) {
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		/**
		 * Loads channel list
		 * 
		 */
		loadChannelList();
	}

	@Override
	public void onResume() {
		super.onResume();
		IxreRelBLUApplication.activityResumed();
		IxreRelBLUApplication.setWhichFrag(IxreRelBLUApplication.getMenuPosition());
		// The flag is cleared before reloading, so one resume triggers one reload.
		if (loadsInterrupted) {
			loadsInterrupted = false;
			loadChannelList();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		IxreRelBLUApplication.activityPaused();
		IxreRelBLUApplication.setWhichFrag(null);
		// For example, a loaded channel list with epgs still null gives true, while all EPGs
		// loaded (epgsExpected 0) gives false.
		loadsInterrupted = channelList != null && (epgs == null || epgsExpected > 0);
		if (channelList != null)
			channelList.cancel(true);
		if (epgs != null) {
			for (int i = 0; i < epgs.size(); i++)
				epgs.get(i).cancel(true);
		}
	}

	/**
	 * Method that controls the visibility of busy indicator
	 * 
	 * @param value
	 *            True if busy
	 */
	private void setBusy(boolean value) {
		// Guards calls made before the view is inflated.
		if (busyView != null) {
			busyView.setVisibility(value == true ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Loads channel list
	 * 
	 */
	private void loadChannelList() {
		setBusy(true);
		// Cancels and replaces any earlier list. Because onObjectLoaded compares by reference,
		// only the new list starts EPG loading.
		if (channelList != null) {
			channelList.cancel(true);
			channelList = null;
		}
		channelList = new ChannelList();
		channelList.load(IxreRelBLUApplication.getApplicationCatalogPlatformName(),getActivity().getApplicationContext(), ottListener);
	}

	private void populateFieldsWithChannelList() {
	}

	/**
	 * Load Channel EPGs
	 * 
	 */
	private void loadChannelEPGs() {
		setBusy(true);
		int i;
		// Cancels and drops the previous batch so that its callbacks no longer match entries in
		// the new list.
		if (epgs != null) {
			for (i = 0; i < epgs.size(); i++) {
				epgs.get(i).cancel(true);
				epgs.set(i, null);
			}
			epgs = null;
		}
		// Set before any load starts, so every callback decrements from the full channel count.
		epgsExpected = channelList.channels.size();
		epgs = new ArrayList<ChannelEPG>();
		for (i = 0; i < channelList.channels.size(); i++) {
			// One ChannelEPG per channel, keyed by editorialId, in channel order; all of them
			// share ottListener.
			EPGChannel = new ChannelEPG();EPGChannel.load(channelList.channels.get(i).editorialId,
					getActivity().getApplicationContext(), ottListener);
			epgs.add(EPGChannel);
		}
	}
}
