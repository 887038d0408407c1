/*
 * Shows live TV channels in a grid and allows playback only after an entitlement check.
 * onCreateView starts an asynchronous ChannelList load with the fragment as its listener, and
 * onObjectLoaded binds the loaded list to the grid. A tap stores the index in the static position,
 * then loadEntitlement posts the asset and user to the entitlement service. Its callback stores
 * the returned action in entitlementStatus and calls populateFieldsWithEntitlement, which either
 * starts playback or shows one of two dialogs built in onCreateView. Because the dialogs, database
 * and context are static fields set in onCreateView, it must run before either static method is
 * called.
 */
package com.ixrerel.blu.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixrerel.blu.android.HomeActivity;
import com.ixrerel.blu.android.PlaybackActivityForVod;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.adapters.LiveTvChannelListAdapter;
import com.ixrerel.blu.android.adapters.SettingsMenuItemAdapter;
import com.ixrerel.blu.android.applications.IxreRelBLUApplication;
import com.ixrerel.blu.android.db.MyDbSQLite;
import com.ixrerel.blu.android.utils.BaseBackPressedListener;
import com.ixrerel.blu.android.utils.QuarkAsyncPostConnection;
import com.ixrerel.blu.android.utils.QuarkConfigurations;
import com.ixrerel.blu.android.utils.QuarkPostConnectionResponse;
import com.google.analytics.tracking.android.MapBuilder;
import com.syrelio.ott.ApplicationConfiguration;
import com.syrelio.ott.ChannelList;
import com.syrelio.ott.OTTProxyObject;
import com.syrelio.ott.OTTProxyObjectListener;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveTvChannelFragment extends Fragment implements OTTProxyObjectListener {

	/**
	 * Static state written by onCreateView and read by the static entitlement methods and the
	 * dialog callbacks; position is the last tapped grid index and is reused by the error dialog's
	 * retry button.
	 */
	public static ChannelList channelList;
	public static GridView channelGridView;
	public static int position;
	public static MyDbSQLite db;
	public static FragmentManager fm;
	public static LiveTvChannelListAdapter adapter;
	public static Context ctx;
	public static AlertDialog errorDialog = null;
	public static AlertDialog warningDialog = null;
	/**
	 * Last action string returned by the entitlement service; it is not cleared between requests,
	 * so a response without an action key, or one that fails to parse, leaves the previous value
	 * in place.
	 */
	private static String entitlementStatus = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Records the active menu position as the visible fragment; onPause clears it and onResume
		// sets it again.
		IxreRelBLUApplication.setWhichFrag(IxreRelBLUApplication.getMenuPosition());
		Activity activity = getActivity();
		((HomeActivity)activity).setOnBackPressedListener(new BaseBackPressedListener(activity));
		HomeActivity.buttonSearch.setVisibility(View.GONE);
		HomeActivity.buttonFilter.setVisibility(View.GONE);
		ctx=this.getActivity();
		fm = this.getFragmentManager();
		db = new MyDbSQLite(ctx);
		// The load runs asynchronously and reports back to onObjectLoaded or onObjectFailed on
		// this fragment; the progress bar shown next stays visible until onObjectLoaded hides it.
		channelList = new ChannelList();
		channelList.load(IxreRelBLUApplication.getApplicationCatalogPlatformName(),this);
		HomeActivity.quarkLoadingProgressBar.setVisibility(View.VISIBLE);
		View rootView = inflater.inflate(R.layout.fragment_live_channel, container, false);
		channelGridView = (GridView)rootView.findViewById(R.id.gv_live_channel_list);
		// One column in portrait and two in landscape; when width equals height neither branch
		// runs and the layout's own column count stays.
		if(HomeActivity.width < HomeActivity.height){
			channelGridView.setNumColumns(1);
		}
		if(HomeActivity.width > HomeActivity.height){
			channelGridView.setNumColumns(2);
		}
		channelGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				// Saved so that the retry button in errorDialog can repeat the check for the same
				// channel.
				position=pos;
				loadEntitlement(ctx, channelList.channels.get(position));
				
			}
		});
		
		// One builder makes both dialogs: warningDialog is created first, with an empty message
		// and an OK button that does nothing, and because create() takes a snapshot, the later
		// builder changes shape only errorDialog. populateFieldsWithEntitlement sets each message
		// before showing it.
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HomeActivity.act);
		alertDialogBuilder.setMessage("");
		alertDialogBuilder.setCancelable(false);
		String text = HomeActivity.act.getResources().getString(R.string.dialogButtonOK);
		alertDialogBuilder.setPositiveButton(text, new DialogInterface.OnClickListener() {
		
			public void onClick(DialogInterface dialog,int id) {
				
			}
		});
		warningDialog = alertDialogBuilder.create();
		
		
		text = this.getResources().getString(R.string.assetActivityFailedDueToConnectivity);
		alertDialogBuilder.setMessage(text);
		alertDialogBuilder.setCancelable(false);
        text = this.getResources().getString(R.string.dialogButtonRetry);
		// Retry repeats the entitlement request for the channel at the stored position.
		alertDialogBuilder.setPositiveButton(text,new DialogInterface.OnClickListener() {
		
			public void onClick(DialogInterface dialog,int id) {
				loadEntitlement(ctx, channelList.channels.get(position));
			}
		});
		
		text = this.getResources().getString(R.string.dialogButtonCancel);
		alertDialogBuilder.setNegativeButton(text,new DialogInterface.OnClickListener() {
		
			public void onClick(DialogInterface dialog,int id) {
				errorDialog.cancel();
			}
		});
		errorDialog = alertDialogBuilder.create();
		
		// Sets the analytics screen name, which later alert events read back as their label, then
		// reports the screen view.
		HomeActivity.easyTracker.set("&cd", "Canlı TV Anasayfa");
		HomeActivity.easyTracker.send(MapBuilder.createAppView().build());
		return rootView;
	}

	@Override
	public void onObjectLoaded(OTTProxyObject pProxyObject) {			
		// Builds a new adapter over the now filled channelList and hides the loading indicator
		// started in onCreateView.
		adapter = new LiveTvChannelListAdapter(ctx, channelList);
		channelGridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		HomeActivity.quarkLoadingProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onObjectFailed(OTTProxyObject pProxyObject, int pErrorCode) {
		
		
	}


	/**
	 * Posts the entitlement request when a user is stored; with no stored user only the second
	 * block runs, and populateFieldsWithEntitlement then opens the login panel. For editorialId
	 * 123 and user id u1, the body before encoding is asset_id=123&user_id=u1&type=live.
	 */
	public static void loadEntitlement(final Context ctx, final ChannelList.Channel channel) {
		if(db.getUser()!=null && (db.getUser().sessionId!=null || db.getUser().sessionId!="")){
		final String edi = String.valueOf(channel.editorialId);
		String userId = db.getUser().getUserId();
		String entitlementCredentials="asset_id="+edi+"&user_id="+ userId+"&type="+"live";
		QuarkAsyncPostConnection asyncEntitlementConnection = new QuarkAsyncPostConnection();
		asyncEntitlementConnection.delegate = new QuarkPostConnectionResponse() {
			@Override
			public void QuarkPostConnectionFinish(String output) {							
				try{
					JSONObject obj = new JSONObject(output);
					if (obj.has("action")) {
						entitlementStatus = obj.getString("action");
						Log.e("%%%",entitlementStatus);
					}
				} 
				
				catch (JSONException e){	
					e.printStackTrace();
				} 
				populateFieldsWithEntitlement(ctx, channel);
			}
		};							
		// Uri.encode leaves the characters in ALLOWED_URI_CHARS as they are and percent-encodes
		// the rest of the body.
		String encodedEntitlementPath = Uri.encode(entitlementCredentials,IxreRelBLUApplication.ALLOWED_URI_CHARS);
		asyncEntitlementConnection.execute(QuarkConfigurations.ENTITLEMENT_URL,encodedEntitlementPath);
		}
		if(db.getUser()==null || db.getUser().getSessionId()==null || db.getUser().sessionId==""){
			populateFieldsWithEntitlement(ctx, channel);
		}
	}

	

	/**
	 * Acts on entitlementStatus: with no stored user it opens the settings drawer with the login
	 * frame; a null status shows errorDialog with a retry; watch starts playback; the buy and
	 * missing values show warningDialog with a matching message; any other value shows nothing.
	 */
	public static void populateFieldsWithEntitlement(final Context ctx, final ChannelList.Channel channel) {
		if(db.getUser()==null){
			HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerSettingsList);
			SettingsMenuItemAdapter.setLoginFrameOnView();
		}
		
		if(db.getUser()!=null && (db.getUser().sessionId!=null || db.getUser().sessionId!="")){
			int errorCode;
			if (entitlementStatus == null) {
				// ApplicationConfiguration appends this code to the connectivity message, and the
				// same code goes into the analytics event.
				errorCode = 25093;
				errorDialog.setMessage(ApplicationConfiguration.appendErrorCodeToMessage(
						ctx, errorCode, ctx.getResources().getString(R.string.assetActivityFailedDueToConnectivity)));	
				HomeActivity.easyTracker.send(MapBuilder.createEvent("action_alert", "FailedDueToConnectivity " + errorCode, "" + HomeActivity.easyTracker.get("&cd"), null).build());
				errorDialog.show();
			} 
						
			else if(entitlementStatus.equals("watch")){						
				// Playback starts only when the channel has a non-empty streamChallenge; otherwise
				// a watch result shows nothing.
				if ((channel.streamChallenge != null && !channel.streamChallenge.equals(""))) {					
					Intent playbackActivityIntent = new Intent(HomeActivity.act, PlaybackActivityForVod.class);
					playbackActivityIntent.putExtra("url", channel.streamURL);
					playbackActivityIntent.putExtra("channelId", channel.editorialId);
					// The screen name is the channel title, plus the current program name when a
					// program is present.
					HomeActivity.easyTracker.set("&cd", channel.program==null?channel.title:channel.title+ " " + channel.program.name);
					HomeActivity.easyTracker.send(MapBuilder.createAppView().build());	
					HomeActivity.easyTracker.send(MapBuilder.createEvent("action_play_LiveTV", channel.title, channel.program==null?"":channel.program.name , null).build());
					HomeActivity.act.startActivity(playbackActivityIntent);
				}
			}
			else if(entitlementStatus.equals("buysport") || entitlementStatus.equals("buytvod")){
				String text = ctx.getResources().getString(R.string.assetActivityEntitlementFailedDueToNotBought);
				warningDialog.setMessage(text);
				HomeActivity.easyTracker.send(MapBuilder.createEvent("action_alert", "EntitlementFailedDueToNotBought", "" + HomeActivity.easyTracker.get("&cd"), null).build());
				warningDialog.show();
			}
			else if(entitlementStatus.equals("buysportpackage") || entitlementStatus.equals("buypackage")){
				String text = ctx.getResources().getString(R.string.assetActivityEntitlementFailedDueToNotSubscribed);
				warningDialog.setMessage(text);
				HomeActivity.easyTracker.send(MapBuilder.createEvent("action_alert", "EntitlementFailedDueToNotSubscribed", "" + HomeActivity.easyTracker.get("&cd"), null).build());
				warningDialog.show();
			}
			
			else if(entitlementStatus.equals("missing")){
				String text = ctx.getResources().getString(R.string.assetActivityEntitlementFailedDueToMissing);
				warningDialog.setMessage(text);
				HomeActivity.easyTracker.send(MapBuilder.createEvent("action_alert", "assetActivityEntitlementFailedDueToMissing", "" + HomeActivity.easyTracker.get("&cd"), null).build());
				warningDialog.show();
			}		
		}	
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Marks the app as in the foreground and restores the visible-fragment marker that onPause
		// cleared.
		IxreRelBLUApplication.activityResumed();
		IxreRelBLUApplication.setWhichFrag(IxreRelBLUApplication.getMenuPosition()); 
	}


	@Override
	public void onPause(){
		super.onPause();
		IxreRelBLUApplication.activityPaused();
		IxreRelBLUApplication.setWhichFrag(null); 
			
	}
}
