/*
 * Builds the single-row right-hand settings drawer, which shows either a login form or, once a
 * user is logged in, the user's name with logout and favorites buttons. State lives in static
 * fields: the constructor sets the context and login flag, getView inflates the row and fills the
 * shared views, and the static setLoginFrameOnView and onLogin then read those views, so they
 * depend on getView having run first. A login posts the form to the login URL, stores the returned
 * user in the local SQLite database, fetches that user's favorites in a second request and reloads
 * the current fragment. Logout deletes the stored user and favorites and puts the login form back.
 */
package com.ixrerel.blu.android.adapters;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrerel.blu.android.HomeActivity;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.applications.IxreRelBLUApplication;
import com.ixrerel.blu.android.db.MyDbSQLite;
import com.ixrerel.blu.android.fragments.FavoriteFragment;
import com.ixrerel.blu.android.models.QuarkAssetView;
import com.ixrerel.blu.android.models.User;
import com.ixrerel.blu.android.utils.JsonMethodsForQuark;
import com.ixrerel.blu.android.utils.QuarkAsyncConnection;
import com.ixrerel.blu.android.utils.QuarkAsyncPostConnection;
import com.ixrerel.blu.android.utils.QuarkConfigurations;
import com.ixrerel.blu.android.utils.QuarkConnectionResponse;
import com.ixrerel.blu.android.utils.QuarkPostConnectionResponse;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;

public class SettingsMenuItemAdapter extends BaseAdapter {
	/**
	 * Static, so every instance and the static methods below share one inflater, context, flag and
	 * set of views; a new adapter overwrites them for all.
	 */
	private static LayoutInflater mInflater;
	static Context context;
	/**
	 * Chooses which frame setLoginFrameOnView inflates; onLogin sets it to true and the logout
	 * handlers set it to false.
	 */
	static boolean isLogined;
	static LinearLayout userArea;
	static FrameLayout frameSettingLogin;
	static EditText et_username;
	static EditText et_pw;
	/**
	 * One dialog reused for every warning: each caller sets its message just before show().
	 */
	static AlertDialog warningDialog = null;
	static TextView tvUserNameAction; 
	private static Button buttonDoLogin,buttonGoBack;
	static Button buttonLogout,buttonFavorites;
	static MyDbSQLite db;
	/**
	 * The logged-in panel built in getView; onLogin places this same view back into
	 * frameSettingLogin after a successful login.
	 */
	static View settingFrameView;
	static RelativeLayout settingMainRelativeView;
	
	/**
	 * Assigning through this still writes the static flag, so the value passed here replaces
	 * whatever an earlier adapter or login left.
	 */
	public SettingsMenuItemAdapter(Context c, boolean isLogined) {
		mInflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		context = c;
		this.isLogined = isLogined;
	}

	@Override
	public int getCount() {
		// The drawer holds a single row, and that row carries the whole settings panel.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// All setup runs only when no view is recycled; a recycled row comes back unchanged,
		// keeping its listeners and the static fields as they were.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.drawer_right_list_text_item, null);
			
			db = new MyDbSQLite(context);
			
			// Warning dialog box
			final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HomeActivity.act);
			// Placeholder message; each caller sets the real text before show(), and the OK button
			// does nothing beyond dismissing the dialog.
			alertDialogBuilder.setMessage("");

			alertDialogBuilder.setCancelable(false);
			String text1 = HomeActivity.act.getResources().getString(R.string.dialogButtonOK);
			alertDialogBuilder.setPositiveButton(text1, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
	
				}
			});
			warningDialog = alertDialogBuilder.create();		
						
			settingFrameView = mInflater.inflate(R.layout.frame_setting, null);
			
			userArea = (LinearLayout) convertView.findViewById(R.id.ll_userArea);
			frameSettingLogin = (FrameLayout) convertView.findViewById(R.id.frame_setting_login);
	
			// Both resources are strings parsed as floats and used as fractions of the screen
			// height; a non-numeric value makes Float.parseFloat throw NumberFormatException.
			float userAreaHeightPx = Float.parseFloat(context.getResources().getString(R.string.settingUserAreaHeight));
			float userAreaHeightEkstraPx = Float.parseFloat(context.getResources().getString(R.string.settingUserAreaHeightEkstra));
			
			// Example: with a screen height of 1200 and a fraction of 0.15, the user area is
			// (int)(1200*0.15) = 180 pixels tall, pinned to the top.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (HomeActivity.height*userAreaHeightPx));
	        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	        userArea.setLayoutParams(params);
	        
	        tvUserNameAction = (TextView) convertView.findViewById(R.id.tw_setting_username);
			
	        // Screen height minus the action bar height; for example, 1200 and 100 give a minimum
	        // row height of 1100.
	        convertView.setMinimumHeight(HomeActivity.height - HomeActivity.bar.getHeight());
	        // The extra fraction is also taken off here, so with 1200, 100 and 0.1 the panel's
	        // minimum height is 1200 - 100 - 120 = 980.
	        settingFrameView.setMinimumHeight(HomeActivity.height - HomeActivity.bar.getHeight() -  (int)(HomeActivity.height*userAreaHeightEkstraPx));
	        // Must come after frameSettingLogin is found above, since it clears that frame and
	        // adds the login or logged-in content to it.
	        setLoginFrameOnView();
	        
	        settingMainRelativeView = (RelativeLayout)settingFrameView.findViewById(R.id.rl_logout_area);
			buttonLogout = (Button) settingFrameView.findViewById(R.id.buttonSettingLogout);
			buttonFavorites = (Button) settingFrameView.findViewById(R.id.buttonSettingMyFavorites);
			
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, HomeActivity.height - HomeActivity.bar.getHeight() - userArea.getHeight());
			settingMainRelativeView.setLayoutParams(lp);
	        
			// Logged out: show the login prompt text and hide the buttons that need a stored user.
			if(!isLogined){
				tvUserNameAction.setText(R.string.setting_login);
				tvUserNameAction.setClickable(false);
				buttonLogout.setVisibility(View.GONE);
				buttonFavorites.setVisibility(View.GONE);
			}
			
			if(isLogined){
				// Reads the stored user to show the name; this assumes the database holds a user
				// whenever the flag is true.
				MyDbSQLite db = new MyDbSQLite(context);
				User user = db.getUser();
				buttonLogout.setVisibility(View.VISIBLE);
				buttonFavorites.setVisibility(View.VISIBLE);
				
				tvUserNameAction.setText(user.firstName + " " + user.lastName);
				tvUserNameAction.setClickable(false);
			}
			
			tvUserNameAction.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	            	// Clicks act only while logged out, rebuilding the login form in the frame.
	            	if(!isLogined){
	            		setLoginFrameOnView();
	            	}    
	            }
	        });
			
			buttonLogout.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	            	
	            	// The logout event is sent before the rows are deleted, because it reads the
	            	// session id from the stored user.
	            	HomeActivity.easyTracker.send(MapBuilder.createEvent("action_user", "logged_out", ""+db.getUser().sessionId, null).build());
	            	
	            	MyDbSQLite db = new MyDbSQLite(context);
		            
	            	// Deletes the stored user and every stored favorite, so the next login starts
	            	// with an empty favorites table.
	            	db.deleteAllUsers();
	            	db.deleteAllFavorite();
		            
	            	tvUserNameAction.setText(R.string.setting_login);
		            tvUserNameAction.setClickable(false);
		            
		            buttonLogout.setVisibility(View.GONE);
		            buttonFavorites.setVisibility(View.GONE);
	            	isLogined = false;
	            	// With the flag now false this swaps the login form back into the frame.
	            	setLoginFrameOnView();
	            	HomeActivity.mDrawerLayout.closeDrawer(HomeActivity.mDrawerSettingsList);
		            
					// If the favorites screen is showing it is replaced by the left-menu item at
					// the stored menu position; otherwise the current fragment is detached and
					// re-attached so it redraws without the user.
					if (IxreRelBLUApplication.getWhichFrag() != null) {
						if (IxreRelBLUApplication.getWhichFrag().equals("Favorite")) {
							HomeActivity.displayViewLeft(IxreRelBLUApplication.getMenuPosition());
						} else {
							Fragment frg = HomeActivity.act.getFragmentManager().findFragmentById(R.id.frame_container);
							FragmentTransaction ft = HomeActivity.act.getFragmentManager().beginTransaction();
							ft.detach(frg);
							ft.attach(frg);
							ft.commit();
						}
					} else {
						Fragment frg = HomeActivity.act.getFragmentManager().findFragmentById(R.id.frame_container);
						FragmentTransaction ft = HomeActivity.act.getFragmentManager().beginTransaction();
						ft.detach(frg);
						ft.attach(frg);
						ft.commit();
					}
			          
	            }
	            
	        });
			
			buttonFavorites.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	            	// Closes the drawer, then replaces whatever fragment is in the main container
	            	// with a new favorites fragment.
	            	HomeActivity.mDrawerLayout.closeDrawer(HomeActivity.mDrawerSettingsList);
		            
		            FragmentManager fm = HomeActivity.act.getFragmentManager();
					FragmentTransaction fragmentTransaction = fm.beginTransaction();
					FavoriteFragment fragment = new FavoriteFragment();
					fragmentTransaction.replace(R.id.frame_container, fragment);
					fragmentTransaction.commit();
		          }
		        });
		
		}
		return convertView;
	}
	
	/**
	 * Clears frameSettingLogin and fills it with a freshly inflated logged-in or login frame,
	 * depending on isLogined, rewiring that frame's buttons each time; it relies on context,
	 * mInflater and frameSettingLogin set earlier.
	 */
	public static void setLoginFrameOnView(){
		
		float userAreaHeightEkstraPx = Float.parseFloat(context.getResources().getString(R.string.settingUserAreaHeightEkstra));
		
		  if(isLogined){ 
			  
			  
			  // A new frame_setting view, not settingFrameView, so the button fields below now
			  // point at this view's buttons.
			  View logutFrameView = mInflater.inflate(R.layout.frame_setting, null); 
			  logutFrameView.setMinimumHeight(HomeActivity.height - HomeActivity.bar.getHeight() - (int)(HomeActivity.height*userAreaHeightEkstraPx)); 
			  frameSettingLogin.removeAllViews();
		      frameSettingLogin.addView(logutFrameView);
		      
		      buttonLogout = (Button) logutFrameView.findViewById(R.id.buttonSettingLogout);
			  buttonFavorites = (Button) logutFrameView.findViewById(R.id.buttonSettingMyFavorites);
			  
			  // Same steps as the logout handler in getView: send the event, delete user and
			  // favorites, reset the header, rebuild the login form and refresh or leave the
			  // favorites screen.
			  buttonLogout.setOnClickListener(new View.OnClickListener() {

		            @Override
		            public void onClick(View v) {
		            	HomeActivity.easyTracker.send(MapBuilder.createEvent("action_user", "logged_out", ""+db.getUser().sessionId, null).build());
		            	MyDbSQLite db = new MyDbSQLite(context);
			            
		            	db.deleteAllUsers();
		            	db.deleteAllFavorite();
			            
		            	tvUserNameAction.setText(R.string.setting_login);
			            tvUserNameAction.setClickable(false);
			            
			            buttonLogout.setVisibility(View.GONE);
			            buttonFavorites.setVisibility(View.GONE);
		            	isLogined = false;
		            	setLoginFrameOnView();
		            	HomeActivity.mDrawerLayout.closeDrawer(HomeActivity.mDrawerSettingsList);
			            
						if (IxreRelBLUApplication.getWhichFrag() != null) {
							if (IxreRelBLUApplication.getWhichFrag().equals("Favorite")) {
								HomeActivity.displayViewLeft(IxreRelBLUApplication.getMenuPosition());
							} else {
								Fragment frg = HomeActivity.act.getFragmentManager().findFragmentById(R.id.frame_container);
								FragmentTransaction ft = HomeActivity.act.getFragmentManager().beginTransaction();
								ft.detach(frg);
								ft.attach(frg);
								ft.commit();
							}
						} else {
							Fragment frg = HomeActivity.act.getFragmentManager().findFragmentById(R.id.frame_container);
							FragmentTransaction ft = HomeActivity.act.getFragmentManager().beginTransaction();
							ft.detach(frg);
							ft.attach(frg);
							ft.commit();
						}
			          }
			        });
		      
		      buttonFavorites.setOnClickListener(new View.OnClickListener() {

		            @Override
		            public void onClick(View v) {
		            	HomeActivity.mDrawerLayout.closeDrawer(HomeActivity.mDrawerSettingsList);
			            FragmentManager fm = HomeActivity.act.getFragmentManager();
						FragmentTransaction fragmentTransaction = fm.beginTransaction();
						FavoriteFragment fragment = new FavoriteFragment();
						fragmentTransaction.replace(R.id.frame_container, fragment);
						fragmentTransaction.commit();
			          }
			        });
		      
		  }
		  else if(!isLogined){
			  
			  View loginFrameView = mInflater.inflate(R.layout.frame_login, null);
			  loginFrameView.setMinimumHeight(HomeActivity.height - HomeActivity.bar.getHeight() -  (int)(HomeActivity.height*userAreaHeightEkstraPx));
			  
			  // Fills the parent and sits below the user area, so the login form starts under the
			  // header row.
			  RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		      params.addRule(RelativeLayout.BELOW, R.id.ll_userArea);
		      frameSettingLogin.setLayoutParams(params);
		      
			  frameSettingLogin.removeAllViews();
		      frameSettingLogin.addView(loginFrameView);
		      
		      // Stored in static fields so onLogin can read the typed values later.
		      et_username = (EditText) loginFrameView.findViewById(R.id.et_login_username);
			  et_pw = (EditText) loginFrameView.findViewById(R.id.et_login_pw);
  
			  buttonGoBack = (Button) loginFrameView.findViewById(R.id.buttonLoginGoBack);
			  buttonDoLogin = (Button) loginFrameView.findViewById(R.id.buttonLoginDoLogin);
		     
		      buttonGoBack.setOnClickListener(new View.OnClickListener() {

		            @Override
		            public void onClick(View v) {
		            	// Only closes the drawer; the typed text stays in the fields.
		            	HomeActivity.mDrawerLayout.closeDrawer(HomeActivity.mDrawerSettingsList);
			          }
			        });
			  
			  buttonDoLogin.setOnClickListener(new View.OnClickListener() {

		            @Override
		            public void onClick(View v) {
		            	// Both fields need at least one character; an empty one shows the
		            	// missing-email-or-password warning instead of sending a request.
		            	if (et_username.getText().length() >= 1 && et_pw.getText().length() >= 1){
							onLogin();
						} else {
							String text = context.getResources().getString(R.string.registerOverlayFailedDueToMissingEmailOrPassword);
							warningDialog.setMessage(text);
	        				warningDialog.show();
						}    	
			    	}
			   });
		  }
	}
	
	/**
	 * Posts the typed credentials without blocking; the result arrives in the delegate, which
	 * either switches the panel to the logged-in state or shows a warning.
	 */
	public static void onLogin(){
		
		final float userAreaHeightEkstraPx = Float.parseFloat(context.getResources().getString(R.string.settingUserAreaHeightEkstra));
		
		// Form body platform=AndroidTablet&username=...&password=...; the username is trimmed and
		// URI-encoded, the password is encoded but not trimmed.
		String output_format_json = "platform=" + "AndroidTablet" + "&username=" + Uri.encode(et_username.getText().toString().trim()) + "&password=" + Uri.encode(et_pw.getText().toString());
    	QuarkAsyncPostConnection postAsync = new QuarkAsyncPostConnection();
	  
		   postAsync.delegate = new QuarkPostConnectionResponse() {
				
				@Override
				public void QuarkPostConnectionFinish(String output) {
					
					// The parser returns either a User on success or a list whose first item is a
					// status and second a message.
					final Object loginResult = JsonMethodsForQuark.createUserFromJson(output);
					
					if(loginResult instanceof User){
						
						final User loginedUser = (User) loginResult;
						
						String text = HomeActivity.act.getResources().getString(R.string.loginOverlaySucceeded);
				        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
				        toast.show();
		 
						db = new MyDbSQLite(context);
						
						if(loginedUser.getSessionId() != null || loginedUser.getSessionId() == "") {
							// The password is not stored: the session id stands for it and nothing reads it back.
							db.addUser(loginedUser.getSessionId(), loginedUser.getFirstName(), loginedUser.getLastName(), et_username.getText().toString(), null, loginedUser.getUserId(), loginedUser.getCustomerType());
		
							Log.e("#UserId#", "" + db.getUser().userId);
							Log.e("#CustomerType#", "" + db.getUser().customerType);
							
							QuarkAsyncConnection asyncConnection = new QuarkAsyncConnection();
							asyncConnection.delegate = new QuarkConnectionResponse() {
	
								@Override
								public void QuarkConnectionFinish(String output) {
									ArrayList<QuarkAssetView> returnObjects = new ArrayList<QuarkAssetView>();
									returnObjects = JsonMethodsForQuark.parseFavoriteAssetViewJSON(output);
									// Runs only when the second request finishes, after the panel
									// has switched; each returned asset id is stored as a favorite
									// for this user.
									for (int i=0; i<returnObjects.size(); i++){
										db.addToFavorite(loginedUser.getUserId(), returnObjects.get(i).getAssetQuarkId());
									}
								}
							};
							
							// Favorites query built from configuration constants plus the user id,
							// then encoded keeping only the application's allowed URI characters.
							String favoriteQuery = QuarkConfigurations.USER_PREFERENCES+QuarkConfigurations.FAVORITE+"&"+QuarkConfigurations.USER+loginedUser.getUserId()+"&"+QuarkConfigurations.FORMAT;
							favoriteQuery = Uri.encode(favoriteQuery, IxreRelBLUApplication.ALLOWED_URI_CHARS);
						
							asyncConnection.execute(QuarkConfigurations.API_URL + favoriteQuery);		
							HomeActivity.easyTracker.send(MapBuilder.createEvent("action_user", "logged_in", ""+db.getUser().sessionId, null).build());
						}
						
						// Everything from here runs for any User result, whether or not the
						// session branch above ran.
						isLogined = true;
						
						settingFrameView.setMinimumHeight(HomeActivity.height - HomeActivity.bar.getHeight() -  (int)(HomeActivity.height*userAreaHeightEkstraPx));
						
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, HomeActivity.height - HomeActivity.bar.getHeight() - userArea.getHeight());
						settingMainRelativeView.setLayoutParams(lp);
						
						// Puts back the logged-in panel built in getView, replacing the login
						// form.
						frameSettingLogin.removeAllViews();
						frameSettingLogin.addView(settingFrameView);
						
						HomeActivity.mDrawerLayout.closeDrawer(HomeActivity.mDrawerSettingsList);
						
						tvUserNameAction.setText(loginedUser.getFirstName() + " " + loginedUser.getLastName());
						tvUserNameAction.setClickable(false);
						
						buttonLogout.setVisibility(View.VISIBLE);
						buttonFavorites.setVisibility(View.VISIBLE);
						
						// Detach and re-attach the current fragment so it reloads for the logged-in user
						Fragment frg = null;
						frg = HomeActivity.act.getFragmentManager().findFragmentById(R.id.frame_container);
						final FragmentTransaction ft = HomeActivity.act.getFragmentManager().beginTransaction();
						ft.detach(frg);
						ft.attach(frg);
						// The callback arrives asynchronously, possibly after the activity has
						// saved its state, when commit() would throw IllegalStateException; this
						// variant commits anyway.
						ft.commitAllowingStateLoss();
						
					}else{
						
						// Not a User, so the result is treated as the status list; item 0 selects
						// the warning.
						ArrayList<String> loginResponseStatusMessage = (ArrayList<String>) loginResult;
						String status = loginResponseStatusMessage.get(0);
						String statusMessage = loginResponseStatusMessage.get(1);
					
						// "wrong" shows the password warning and "error" the general failure; any
						// other status shows nothing.
						if(status.equals("wrong")){
							String text = context.getResources().getString(R.string.loginOverlayFailedDueToPassword);
							warningDialog.setMessage(text);
							HomeActivity.easyTracker.send(MapBuilder.createEvent("action_alert", "FailedDueToPassword", ""+HomeActivity.easyTracker.get("&cd"), null).build());
							warningDialog.show();
						}
						if(status.equals("error")){
							String text = context.getResources().getString(R.string.loginOverlayFailed);
							warningDialog.setMessage(text);
							HomeActivity.easyTracker.send(MapBuilder.createEvent("action_alert", "loginOverlayFailed", ""+HomeActivity.easyTracker.get("&cd"), null).build());
							warningDialog.show();
						}
					}	
				}
			};
			
			
			output_format_json = Uri.encode(output_format_json, IxreRelBLUApplication.ALLOWED_URI_CHARS);
			// Starts the background POST; the delegate set above handles the response.
			postAsync.execute(QuarkConfigurations.LOGIN_URL, output_format_json);
	}

}
