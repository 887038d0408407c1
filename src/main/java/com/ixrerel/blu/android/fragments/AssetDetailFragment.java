/*
 * Shows the detail page for one catalogue asset: it fetches the asset by id, fills in the poster,
 * ratings, credits and parental-rating icons, asks an entitlement endpoint what the action button
 * may do, and requests a strip of related assets. Control runs as a chain of asynchronous replies.
 * onCreateView sends the asset request, and its reply calls loadEntitlement. That reply, or a
 * direct call when there is no session, calls setAssetDetails, which calls
 * populateFieldsWithEntitlement and starts the related-assets request. Views, dialogs, the
 * database helper and the parsed asset live in static fields, so the static methods and every
 * callback share them and address the most recently created view. The favourite and rate buttons
 * start remote tasks, keep a local favourite table in step, and report results through one shared
 * warning dialog.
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
import android.text.Html;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrerel.blu.android.HomeActivity;
import com.ixrerel.blu.android.PlaybackActivityForVod;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.adapters.AssetAdapter;
import com.ixrerel.blu.android.adapters.SettingsMenuItemAdapter;
import com.ixrerel.blu.android.applications.IxreRelBLUApplication;
import com.ixrerel.blu.android.db.MyDbSQLite;
import com.ixrerel.blu.android.models.AssetQuark;
import com.ixrerel.blu.android.models.HorizontalListView;
import com.ixrerel.blu.android.models.QuarkAssetView;
import com.ixrerel.blu.android.utils.BaseBackPressedListener;
import com.ixrerel.blu.android.utils.JsonMethodsForQuark;
import com.ixrerel.blu.android.utils.QuarkAsyncConnection;
import com.ixrerel.blu.android.utils.QuarkAsyncPostConnection;
import com.ixrerel.blu.android.utils.QuarkConfigurations;
import com.ixrerel.blu.android.utils.QuarkConnectionResponse;
import com.ixrerel.blu.android.utils.QuarkPostConnectionResponse;
import com.google.analytics.tracking.android.MapBuilder;
import com.syrelio.ott.ApplicationConfiguration;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose per-screen state sits in static fields rather than in the instance, which is what
 * lets the static helpers below reach the views; creating a second view overwrites the references
 * held for the first.
 */
public class AssetDetailFragment extends Fragment
{
	
	/**
	 * Fragment manager captured in onCreateView; the error dialog's Retry button uses it to detach
	 * and reattach this fragment.
	 */
	public static FragmentManager fm;
	/**
	 * Single reusable dialog with only an OK button; each caller replaces its message with
	 * setMessage just before show, so only the latest text is visible.
	 */
	public static AlertDialog warningDialog = null;
	/**
	 * Dialog with Retry and Cancel, shown when no entitlement answer is available; its message is
	 * replaced with one carrying an error code just before it is shown.
	 */
	public static AlertDialog errorDialog = null;
	/**
	 * Activity context from the latest onCreateView, passed on to the static methods and callbacks
	 * that need resources or inflation.
	 */
	public static  Context ctx;
	
	/**
	 * Local database helper; getUser returning null is treated throughout as not logged in, and
	 * its favourite table decides the favourite button's label.
	 */
	public static MyDbSQLite db;
	
	/**
	 * Asset parsed from the detail reply; until that reply arrives it still holds the previous
	 * asset or null, which is why the favourite and rate buttons are kept unclickable until then.
	 */
	private static AssetQuark assetQuark;
	/**
	 * Id appended to the detail URL in onCreateView; being static, it keeps the value from the
	 * last constructor call that supplied one.
	 */
	private static String assetQuarkId;
	
	/**
	 * Fractions of a screen side, parsed from string resources, that size the poster in landscape
	 * and in portrait.
	 */
	private static float assetDetailLandImageViewWidth,
		  assetDetailLandImageViewHeight,
		  assetDetailPortImageViewWidth,
		  assetDetailPortImageViewHeight;
	/**
	 * Fraction of the shorter screen side used as the height of the suggested-assets strip.
	 */
	static float assetImageViewHeight;

	/**
	 * Fraction of a screen side used as the left and right margin of each parental-rating icon.
	 */
	private static float assetDetailHorizontalListViewMargin;

	/**
	 * Fraction of a screen side used as both width and height of each parental-rating icon.
	 */
	private static float assetDetailUserNibbleWidthHeight;
	
	/**
	 * Poster size in pixels, computed in onCreateView and inserted as WIDTHxHEIGHT into the poster
	 * URL in setAssetDetails.
	 */
	private static int widthOfPoster;
	private static int heightOfPoster;
	
	private static Button actionButton,
						  addFavButton,
						  rateButton;
	
	/**
	 * Wrappers around the three buttons, looked up only when the screen is taller than wide; every
	 * use of them checks the same condition first.
	 */
	private static RelativeLayout actionButtonArea,
							 	   favButtonArea,
							 	   rateButtonArea;
	
	private static ImageView assetPoster,
							 ivAddFavButton;
	
	private static TextView assetNameYear,
							assetOriginalName,
							tomatoRating,
							bluRating,
					 		assetLengthGenre,
					 		assetDescription,
					 		assetDirectorTitle,
					 		assetDirector,
					 		assetCastTitle,
					 		assetCast;
	
	static TextView suggestionTitle;
	
	private static LinearLayout ratingArea;
	
	/**
	 * Container that the parental-rating icon row and the suggested-assets list are added to at
	 * run time.
	 */
	static RelativeLayout insideScrollView;
	
	/**
	 * Latest suggested assets; set to null before each suggestion request and read by the list's
	 * click handler to pick the tapped item by position.
	 */
	static ArrayList<QuarkAssetView> assetsOfSuggested;
	
	static HorizontalListView hSuggestedListView;
	
	static AssetAdapter suggestedAssetAdapter;
	
	static String selected;
	
	/**
	 * Value of the action key from the last entitlement reply, or null when none has arrived for
	 * the current asset; populateFieldsWithEntitlement switches on it.
	 */
	private static String entitlementStatus = null;
	
	/**
	 * Empty constructor, used when the framework recreates the fragment; it leaves assetQuarkId as
	 * it was.
	 */
	public AssetDetailFragment() {
	}
	
	/**
	 * Writes the id into the static field through this, so the value is shared by every instance.
	 */
	public AssetDetailFragment(String assetQuarkId) {
		
		this.assetQuarkId = assetQuarkId;
	}
	
	/**
	 * Builds the view, wires the dialogs and button handlers, then starts the asset request; the
	 * fields stay blank or hidden until the reply comes back through the delegate.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState){
		
		// Records this screen as the current one in the application; onPause clears it and
		// onResume sets it again.
		IxreRelBLUApplication.setWhichFrag("DetailFrag");
		
		HomeActivity.buttonFilter.setVisibility(View.GONE);
		
		/* Sets the custom back button listener for HomeActivity for
		 * this specific fragment.
		 */
		
		Activity activity = getActivity();
		
		((HomeActivity)activity).setOnBackPressedListener(new BaseBackPressedListener(activity));
		
		// Context and manager are refreshed on every view creation, so callbacks from an older
		// view use the newest ones.
		ctx = getActivity();
		
		fm = getFragmentManager();
		
		// A new helper is made per view creation; the static methods use whichever was made last.
		db = new MyDbSQLite(ctx);
		
		// getting the layout file
		View rootView = inflater.inflate(R.layout.fragment_asset_detail, container, false);
		
		HomeActivity.setDetailTitleFromOthers();
 		
 		// finding imageview right.
 		assetPoster = (ImageView) rootView.findViewById(R.id.iv_asset_detail_poster);
 		
 		//gets asset detail imageview size info.
 		assetDetailLandImageViewWidth = Float.parseFloat(ctx.getResources().getString(R.string.assetDetailLandImageViewWidth));
 		// Each size fraction is stored as a string resource and parsed with Float.parseFloat,
 		// which throws NumberFormatException on a malformed value.
 		assetDetailLandImageViewHeight = Float.parseFloat(ctx.getResources().getString(R.string.assetDetailLandImageViewHeight));
 		assetDetailPortImageViewWidth = Float.parseFloat(ctx.getResources().getString(R.string.assetDetailPortImageViewWidth));
 		assetDetailPortImageViewHeight = Float.parseFloat(ctx.getResources().getString(R.string.assetDetailPortImageViewHeight));
 		assetImageViewHeight = Float.parseFloat(ctx.getResources().getString(R.string.assetImageViewHeight));
 		assetDetailHorizontalListViewMargin = Float.parseFloat(ctx.getResources().getString(R.string.assetDetailHorizontalListViewMargin));
 		assetDetailUserNibbleWidthHeight = Float.parseFloat(ctx.getResources().getString(R.string.assetDetailUserNibbleWidthHeight));

		// gets phone screen orientation and set imageview layout params.
		if (HomeActivity.width > HomeActivity.height){
	    	
			// Landscape takes sizes from the height, the shorter side. For example, on a 1920x1080
			// screen with a width fraction of 0.3 the poster is (int)(1080*0.3) = 324 pixels wide.
			LinearLayout.LayoutParams lp_assetImageView = new LinearLayout.LayoutParams(
		    		(int)(HomeActivity.height*assetDetailLandImageViewWidth),
		    		(int)(HomeActivity.height*assetDetailLandImageViewHeight)
		    		);
		    
		    assetPoster.setLayoutParams(lp_assetImageView);
		    
		    widthOfPoster = (int)(HomeActivity.height*assetDetailLandImageViewWidth);
		    heightOfPoster = (int)(HomeActivity.height*assetDetailLandImageViewHeight);
		}

		// Portrait takes sizes from the width, again the shorter side, and only here are the
		// button wrappers and the favourite icon looked up. A square screen matches neither
		// branch, so the poster params and widthOfPoster/heightOfPoster stay as before.
		if (HomeActivity.width < HomeActivity.height){
	    	
			// finding buttons areas
			actionButtonArea = (RelativeLayout) rootView.findViewById(R.id.fl_asset_detail_action);
			
			favButtonArea = (RelativeLayout) rootView.findViewById(R.id.fl_asset_detail_add_fav);
			
			rateButtonArea = (RelativeLayout) rootView.findViewById(R.id.fl_asset_detail_rate);
			
			ivAddFavButton = (ImageView) rootView.findViewById(R.id.iv_icon_asset_detail_add_fav);
			
			// setting layout params for imageview poster.
			LinearLayout.LayoutParams lp_assetImageView =  new LinearLayout.LayoutParams(
		    		(int)(HomeActivity.width*assetDetailPortImageViewWidth),
		    		(int)(HomeActivity.width*assetDetailPortImageViewHeight)
		    		);
			
		    assetPoster.setLayoutParams(lp_assetImageView);
		    
		    widthOfPoster = (int)(HomeActivity.width*assetDetailPortImageViewWidth);
		    heightOfPoster = (int)(HomeActivity.width*assetDetailPortImageViewHeight);
		    
		}
		
		//finding buttons, views.
 		actionButton = (Button) rootView.findViewById(R.id.bt_asset_detail_action);
 		
 		addFavButton = (Button) rootView.findViewById(R.id.bt_asset_detail_add_fav);
 		
 		rateButton = (Button) rootView.findViewById(R.id.bt_asset_detail_rate);
 		
 		tomatoRating = (TextView) rootView.findViewById(R.id.tv_tomato_rate);
 		
 		bluRating = (TextView) rootView.findViewById(R.id.tv_blu_rate);
 		
 		ratingArea = (LinearLayout) rootView.findViewById(R.id.ll_asset_detail_rating_result);
 				
 		insideScrollView = (RelativeLayout) rootView.findViewById(R.id.ll_asset_detail_inside_scroll);
 		
 		assetNameYear = (TextView) rootView.findViewById(R.id.tv_asset_name_year);
 		
 		assetOriginalName = (TextView) rootView.findViewById(R.id.tv_asset_original_name);
 		
 		assetLengthGenre = (TextView) rootView.findViewById(R.id.tv_asset_lenght_genre);
 		
 		assetDescription = (TextView) rootView.findViewById(R.id.tv_asset_description);
 		
 		assetDirectorTitle = (TextView) rootView.findViewById(R.id.tv_asset_director);
 		
 		assetDirector = (TextView) rootView.findViewById(R.id.tv_asset_director_content);
 		
 		assetCastTitle = (TextView) rootView.findViewById(R.id.tv_asset_cast);
 		
 		assetCast = (TextView) rootView.findViewById(R.id.tv_asset_cast_content);
 		
 		suggestionTitle = (TextView) rootView.findViewById(R.id.tv_asset_suggestion);
		
		// warning dialog
 		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HomeActivity.act);

		// Blank placeholder message; every use of warningDialog sets its own text first.
		alertDialogBuilder.setMessage("");
		alertDialogBuilder.setCancelable(false);
		
		String text = HomeActivity.act.getResources().getString(R.string.dialogButtonOK);
	            
		alertDialogBuilder.setPositiveButton(text, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            	
	            	/* Nothing happens */
	            	
	            }
	        });
	            
		// create() is called before the builder is changed below, so the Retry and Cancel buttons
		// apply only to errorDialog.
		warningDialog = alertDialogBuilder.create();
		
		
		/* Connectivity related error dialog. */
		text = getResources().getString(R.string.assetActivityFailedDueToConnectivity);
		
		// The same builder is now configured for errorDialog; this message is later replaced by
		// one carrying an error code.
		alertDialogBuilder.setMessage(text);
		alertDialogBuilder.setCancelable(false);
		 
		text = getResources().getString(R.string.dialogButtonRetry);
		
		alertDialogBuilder.setPositiveButton(text,new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            	
	         		// Detaching and attaching again rebuilds the view, which sends the request anew.
	         		fm.beginTransaction().detach(AssetDetailFragment.this).attach(AssetDetailFragment.this).commit();
	            }
	        });
		
		text = getResources().getString(R.string.dialogButtonCancel);
		
		alertDialogBuilder.setNegativeButton(text, new DialogInterface.OnClickListener() {
			
            public void onClick(DialogInterface dialog, int id) {
            	
            	// Cancel leaves the page by running the home activity's back handling.
            	HomeActivity.act.onBackPressed();
            }
			
          });

		errorDialog = alertDialogBuilder.create();
		
				
		// Toggles the favourite. The local favourite table decides whether this tap removes or
		// adds. The remote task and the local row change together, and the label and portrait icon
		// flip to the opposite action.
		addFavButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// checks whether user logged in
				
				// if user is not logged in, drawer opened and login pane shown.
				if (db.getUser() == null) {
					
					// With no stored user, the settings drawer opens on its login pane instead of
					// toggling.
					HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerSettingsList);
					SettingsMenuItemAdapter.setLoginFrameOnView();
				}else {
				
					if (db.getUser().userId != null || db.getUser().userId !="") {
						
						// checks asset is in db or not
						// if asset in DB favorite deleted
						if (db.checkIsDataAlreadyInDBorNot("favorite", "quark_id", "" + assetQuark.getQuarkAssetId(), "user_id", db.getUser().getUserId())) {
							
							// For removal, the remote delete is started and the UI and local row
							// are updated without waiting for its result.
							QuarkAsyncConnection.DeleteFromFavoritesTask deleteTask = new QuarkAsyncConnection.DeleteFromFavoritesTask();
							
							deleteTask.setId(assetQuark.getQuarkAssetId());
							
							deleteTask.setUserId(db.getUser().getUserId());
						
							deleteTask.execute();
							
							addFavButton.setText(HomeActivity.act.getResources().getString(R.string.asset_detail_add_fav));
							
							if (HomeActivity.width < HomeActivity.height){

								ivAddFavButton.setImageResource(R.drawable.ic_asset_unfav);
								
							}
							
							db.deleteSingleFavorite("favorite", "quark_id", "" + assetQuark.getQuarkAssetId(), "user_id", db.getUser().getUserId());
							
							String text = HomeActivity.act.getResources().getString(R.string.asset_detail_success_remove_fav);
							
							warningDialog.setMessage(text);

							warningDialog.show();
						// if asset is not in DB favorite added.
						} else {
							
							// The add request carries the user id under User, the fixed value 1
							// under Type, and the quark asset id under Item.
							Map<String, Object> data = new HashMap<String, Object>();
						    data.put("User", db.getUser().getUserId());
						    data.put("Type", 1);
						    data.put("Item", assetQuark.getQuarkAssetId());
							
						    QuarkAsyncConnection.AddToFavoriteTask addTask = new QuarkAsyncConnection.AddToFavoriteTask();
							addTask.setData(data);
							addTask.execute();
	        			    
	        			    addFavButton.setText(HomeActivity.act.getResources().getString(R.string.asset_detail_remove_fav));
		        			
	        			    if (HomeActivity.width < HomeActivity.height){

								ivAddFavButton.setImageResource(R.drawable.ic_asset_fav);
								
							}
	        			    
	        			    // The local row is written after the remote task starts, so the next
	        			    // tap takes the removal branch.
	        			    db.addToFavorite(db.getUser().getUserId(), "" + assetQuark.getQuarkAssetId());

	        			    String text = HomeActivity.act.getResources().getString(R.string.asset_detail_success_add_fav);
	                    	
	        			    warningDialog.setMessage(text);

	        			    warningDialog.show();

						}
					}					
				}
			}
		});
		
		// Opens a rating dialog for a stored user. On OK, the bar's value is sent with the user
		// and asset ids, the dialog closes, and a success message appears without waiting for the
		// reply.
		rateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// checks user logged in
				if (db.getUser() == null) {
					// if user not logged in, drawer opened with login pane.
					HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerSettingsList);
					SettingsMenuItemAdapter.setLoginFrameOnView();
				}else {
					
					if (db.getUser().userId != null || db.getUser().userId != "") {
						
						// Named like a builder but holds the created dialog, so the OK and Cancel
						// handlers can dismiss it.
						final AlertDialog alertDialogBuilder = new AlertDialog.Builder(
								new ContextThemeWrapper(ctx, android.R.style.Theme_Dialog))
								.create();

						LayoutInflater inflater = (LayoutInflater) ctx
								        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						// Inflated with a null parent because the dialog, set through setView
						// below, becomes its host.
						final View dialogView = inflater.inflate(R.layout.dialog_rating, null);

						alertDialogBuilder.setTitle(HomeActivity.act.getResources().getString(R.string.asset_detail_rate));
						alertDialogBuilder.setView(dialogView);
						
						 
						Button btnOk = (Button) dialogView.findViewById(R.id.but_dialog_rate_action);
						Button btnCancel = (Button) dialogView.findViewById(R.id.but_dialog_rate_back);

						final RatingBar ratingBar = (RatingBar) dialogView.findViewById(R.id.rb_asset_detail_rating_bar);

						btnOk.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								
								// Point carries the RatingBar's float rating as picked in the
								// dialog; the user id is sent under the key UserName.
								Map<String, Object> data = new HashMap<String, Object>();
							    data.put("UserName", db.getUser().getUserId());
							    data.put("Point", ratingBar.getRating());
							    data.put("Item", assetQuark.getQuarkAssetId());
								
							    QuarkAsyncConnection.RateTask addTask = new QuarkAsyncConnection.RateTask();
								addTask.setData(data);
								addTask.execute();
								
								alertDialogBuilder.dismiss();

								String text = HomeActivity.act.getResources().getString(R.string.asset_detail_success_rate);
								
                        		warningDialog.setMessage(text);

                        		warningDialog.show();
							}
						});

						btnCancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								alertDialogBuilder.dismiss();
							}
						});
						
						// Empty listener: the rating is read only when OK is pressed.
						ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener(){
							public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
							}
						});

						alertDialogBuilder.show();
					}
					
				}
			}
		});
		
		// These stay unclickable until the asset response arrives, because their handlers
		// dereference assetQuark. setOnClickListener makes a view clickable, so this comes after it.
		addFavButton.setClickable(false);
		rateButton.setClickable(false);
		
		
		// The detail URL is SUPER_CONTENTS_URL, the asset id, a question mark, then FORMAT. Only
		// this part goes through Uri.encode, which percent-encodes characters outside the allowed
		// set (a space becomes %20). API_URL is prefixed unencoded.
		String query = QuarkConfigurations.SUPER_CONTENTS_URL + assetQuarkId + "?" + QuarkConfigurations.FORMAT;
		
		QuarkAsyncConnection asyncConnection =  new QuarkAsyncConnection();
	
		String urlEncoded = Uri.encode(query, IxreRelBLUApplication.ALLOWED_URI_CHARS);
	    asyncConnection.execute( QuarkConfigurations.API_URL + urlEncoded );
	    
	    // Logs the unencoded query at error level under the tag &&&.
	    Log.e("&&&", query);
	    
	    // The reply handler parses the asset, re-enables the favourite and rate buttons and sets
	    // the favourite label from the local table. It then continues to the entitlement step, or
	    // clears the page when parsing gave null.
	    asyncConnection.delegate = new QuarkConnectionResponse(){
	    	public void QuarkConnectionFinish(String output){
	    		
	    		assetQuark = JsonMethodsForQuark.parseAssetQuarkJSON(output);
	    		
	    		addFavButton.setClickable(true);
	    		rateButton.setClickable(true);
	    		
	    		// With no user, the label offers adding.
	    		if (db.getUser() == null) {

		   			addFavButton.setText(HomeActivity.act.getResources().getString(R.string.asset_detail_add_fav));
	   			}

	    		if (db.getUser() != null && assetQuark != null) {
					if (db.getUser().userId != null || db.getUser().userId != "") {
		    			// if asset is in favorites, remove option shown
		    			if (db.checkIsDataAlreadyInDBorNot("favorite", "quark_id", "" + assetQuark.getQuarkAssetId(), "user_id", db.getUser().getUserId())) {
		    					    				    			
		    				// The label and portrait icon follow whether a row for this asset and
		    				// user exists in the local favourite table.
		    				addFavButton.setText(HomeActivity.act.getResources().getString(R.string.asset_detail_remove_fav));
		    				
		    				if (HomeActivity.width < HomeActivity.height){

								ivAddFavButton.setImageResource(R.drawable.ic_asset_fav);
								
							}
		    			}
		    			// if asset is not in favorites, add option shown
		    			if (!db.checkIsDataAlreadyInDBorNot("favorite", "quark_id", "" + assetQuark.getQuarkAssetId(), "user_id", db.getUser().getUserId())) {
		    							    			
		    				addFavButton.setText(HomeActivity.act.getResources().getString(R.string.asset_detail_add_fav));
		    				
		    				if (HomeActivity.width < HomeActivity.height){

								ivAddFavButton.setImageResource(R.drawable.ic_asset_unfav);
								
							}
		    			}
					}
					
				}
	    		
	    		if (assetQuark != null) {
	    			// Entitlement runs first; setAssetDetails is called from it once the action is
	    			// known.
	    			loadEntitlement(ctx, assetQuark);
	    		}

	    		if (assetQuark == null) {
	    			// A null asset hides the detail fields and shows the loading placeholder
	    			// instead of populating them.
	    			setAssetDetails(ctx, null);
	    		}
	    	}
	    };
	    
		return rootView;
		
	}
	
	/**
	 * Fills the page for an asset, or with null hides everything and shows the loading image. For
	 * a real asset it sets the action button from entitlementStatus, loads the poster, starts the
	 * suggestion request, and fills ratings, icons, title, length, description and credits. The
	 * suggestion list is attached later by its own callback.
	 */
	public static void setAssetDetails(final Context ctx, final AssetQuark asset) {
		
		if (asset == null) {
			
			assetPoster.setBackgroundResource(R.drawable.collection_asset_loading);
			
			// The button wrappers exist only in portrait, hence the same orientation test here.
			if (HomeActivity.width < HomeActivity.height){

				actionButtonArea.setVisibility(View.INVISIBLE);
				favButtonArea.setVisibility(View.INVISIBLE);
				rateButtonArea.setVisibility(View.INVISIBLE);
				
			}
			
			actionButton.setVisibility(View.INVISIBLE);
	 		addFavButton.setVisibility(View.INVISIBLE);
	 		rateButton.setVisibility(View.INVISIBLE);
	 		tomatoRating.setVisibility(View.INVISIBLE);
	 		bluRating.setVisibility(View.INVISIBLE);
	 		ratingArea.setVisibility(View.GONE);
			
			assetNameYear.setText("");
			
			assetOriginalName.setText("");
			
			assetLengthGenre.setText("");
			
			assetDescription.setVisibility(View.GONE);
			
			assetDirectorTitle.setVisibility(View.GONE);
			
			assetDirector.setVisibility(View.GONE);
			
			assetCastTitle.setVisibility(View.GONE);
			
			assetCast.setVisibility(View.GONE);
			
			suggestionTitle.setVisibility(View.GONE);
			
			// The list view exists only after a suggestion reply has arrived, so it may still be
			// null.
			if (hSuggestedListView != null) {
				hSuggestedListView.setVisibility(View.GONE);
			}
			
			
		}else {
			
			// Runs first so that the action button's label and handler match the entitlement reply
			// before the button is made visible below.
			populateFieldsWithEntitlement(ctx, asset);
			
			// Loads the poster by given URL.
			if (asset.getPosterId() != null) {
			
				// The poster URL is IMAGE_BASE_URL, then 100, then WIDTHxHEIGHT, then the poster
				// id; a 324x486 poster gives .../100/324x486/ followed by the id. The image loader
				// fills assetPoster using the application's shared options and listener.
				ImageLoader.getInstance().displayImage(QuarkConfigurations.IMAGE_BASE_URL + 100 + "/" + widthOfPoster + "x" + heightOfPoster + "/" + asset.getPosterId(), assetPoster, IxreRelBLUApplication.assetOptions, IxreRelBLUApplication.animateFirstListener);
	
			}
			
			// If asset has no poster id, thereby cannot find.
			if (asset.getPosterId() == null) {
				
				// With no poster id, the error image is set as background and nothing is loaded.
				assetPoster.setBackgroundResource(R.drawable.ic_error);
			}
			
			//Suggested assets attempt
			String suggestedQuery = null;
			
			String path = asset.getPathString();
			// Suggestions span one year on each side of the production year; 2010 gives MadeYear
			// ge 2009 and le 2011.
			int suggestedStartDate = (asset.getProductionYear() - 1);
			int suggestedEndDate = (asset.getProductionYear() + 1);
			String suggestedGenre = asset.getGenreList();
			
			if (path != null) {
				
				// Keeps only the first path segment: /film/drama/ splits into an empty string,
				// film and drama, giving /film/. A path with no part after its first slash makes
				// pathParts[1] throw ArrayIndexOutOfBoundsException.
				String[] pathParts = path.split("/");  
				
				path = "/" + pathParts[1] + "/"; 
			}
			
			if (suggestedGenre != null) {
				
				// The genre list is split on comma plus space. For non-sport content each name is
				// single-quoted for the $in list, so Drama, Comedy becomes 'Drama', 'Comedy'.
				String[] genreParts = suggestedGenre.split(", ");
				
				if (!asset.getContentType().equals("SportEvent")) { //Ensuring that it is not sports category
				
					for (int i = 0; i < genreParts.length; i++) {
						if (i == 0) {
						suggestedGenre = "'" + genreParts[i] + "'";
						}else {
						suggestedGenre += ", '" + genreParts[i] + "'";
						}
					}
				}
			}
			
			// For sports, the ancestor path is the sport path plus the lowercased sport genre, so
			// a genre X gives /spor/x/. Only content types from
			// HomeActivity.contentTypeForCategory are filtered, not genres. Both queries request
			// the top 15 by StartDate descending.
			if ("/spor/".equals(path)) { 
				//FOR SPORTS CATEGORIES
				suggestedQuery = QuarkConfigurations.SUPER_CONTENTS_URL 
						+ QuarkConfigurations.ACTIVE_FILTER
						+ "Ancestors/any(a: a/SelfPath eq '" + path + asset.getSporGenre().toLowerCase() + "/') and"
						+ " MadeYear" + " ge " + suggestedStartDate + " and "
						+ "MadeYear" + " le " + suggestedEndDate + "&"
						+ QuarkConfigurations.QUERY
						+ "{ContentType:{"
						+ "$in:[" + HomeActivity.contentTypeForCategory + "]"
						+ "}}"
						+ "&" + QuarkConfigurations.TOP
						+ 15 
						+ "&" + QuarkConfigurations.ORDER_BY 
						+ "StartDate" + " desc"
						+ "&" + QuarkConfigurations.FORMAT;
			}
			
			// For other content, the ancestor path is the first segment alone, and both the quoted
			// genres and the content types must match.
			if (!"/spor/".equals(path)) {
				//FOR NON-SPORTS CATEGORIES 
				suggestedQuery = QuarkConfigurations.SUPER_CONTENTS_URL 
						+ QuarkConfigurations.ACTIVE_FILTER
						+ "Ancestors/any(a: a/SelfPath eq '" + path + "') and"
						+ " MadeYear" + " ge " + suggestedStartDate + " and "
						+ "MadeYear" + " le " + suggestedEndDate + "&"
						+ QuarkConfigurations.QUERY
						+ "{Genres:{"
						+ "$in:[" + suggestedGenre + "]"
						+ "},"
						+ " ContentType:{"
						+ "$in:[" + HomeActivity.contentTypeForCategory + "]"
						+ "}}"
						+ "&" + QuarkConfigurations.TOP
						+ 15 
						+ "&" + QuarkConfigurations.ORDER_BY 
						+ "StartDate" + " desc"
						+ "&" + QuarkConfigurations.FORMAT;
			}
			
			QuarkAsyncConnection asyncConnection =  new QuarkAsyncConnection();
			
			// Same encoding scheme as the detail request: only the query part is encoded, and
			// API_URL is prefixed as is.
			String urlEncoded = Uri.encode(suggestedQuery, IxreRelBLUApplication.ALLOWED_URI_CHARS);
			asyncConnection.execute( QuarkConfigurations.API_URL + urlEncoded );
		    
		    Log.e("&&&", "" + suggestedQuery);
			
			assetsOfSuggested = null;
			
			asyncConnection.delegate = new QuarkConnectionResponse(){
				
				public void QuarkConnectionFinish(String output){

					// Each reply builds a new HorizontalListView and adapter around the parsed
					// list. Its height is the shorter screen side times assetImageViewHeight, and
					// it sits below the suggestion title.
					assetsOfSuggested = JsonMethodsForQuark.parseAssetViewJSON(output);
					
					RelativeLayout.LayoutParams lp_scrollView = null;
			 		
			 		if (HomeActivity.width > HomeActivity.height) {
						
			 			lp_scrollView = new RelativeLayout.LayoutParams(
							    RelativeLayout.LayoutParams.MATCH_PARENT,
						    	(int)(HomeActivity.height*assetImageViewHeight)
						    	);
			 			
			 			lp_scrollView.setMargins(0, 0, 0, 0);
			 			lp_scrollView.addRule(RelativeLayout.BELOW, R.id.tv_asset_suggestion);
			 			
					}
					
					if (HomeActivity.width < HomeActivity.height) {
						
						lp_scrollView = new RelativeLayout.LayoutParams(
							    RelativeLayout.LayoutParams.MATCH_PARENT,
						    	(int)(HomeActivity.width*assetImageViewHeight)
						    	);
			 			
			 			lp_scrollView.setMargins(0, 0, 0, 0);
			 			lp_scrollView.addRule(RelativeLayout.BELOW, R.id.tv_asset_suggestion);
				    	
					}
					
					hSuggestedListView = new HorizontalListView(ctx);
					hSuggestedListView.setVerticalScrollBarEnabled(false);
					hSuggestedListView.setHorizontalScrollBarEnabled(false);
					hSuggestedListView.setLayoutParams(lp_scrollView);
					
					suggestedAssetAdapter = new AssetAdapter(ctx, assetsOfSuggested);
					hSuggestedListView.setAdapter(suggestedAssetAdapter);
					suggestedAssetAdapter.notifyDataSetChanged();
					
					// OnClickListener to horizontal listview suggested assets.
					hSuggestedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							
							// Opens the detail for the tapped suggestion through
							// HomePagesFragment, reading from the list held in the static field.
							HomePagesFragment.createQuarkAssetDetailRequest(assetsOfSuggested.get(position));
						}
					});
					
					if (assetsOfSuggested.size() == 0) {

						suggestionTitle.setVisibility(View.GONE);
					}
					
					// The list is added to the container only when it has items, and the title's
					// visibility matches that.
					if (assetsOfSuggested.size() > 0) {

						suggestionTitle.setVisibility(View.VISIBLE);
						
						// Adding listview into main layout.
						insideScrollView.addView(hSuggestedListView);
						
						hSuggestedListView.setVisibility(View.VISIBLE);
					}

				
			}
		};
			
	 		// Buttons and rating labels are shown for a real asset, undoing what the null branch
	 		// hid.
	 		if (HomeActivity.width < HomeActivity.height) {

				actionButtonArea.setVisibility(View.VISIBLE);
				favButtonArea.setVisibility(View.VISIBLE);
				rateButtonArea.setVisibility(View.VISIBLE);
				
			}
	 		
	 		actionButton.setVisibility(View.VISIBLE);
	 		addFavButton.setVisibility(View.VISIBLE);
	 		rateButton.setVisibility(View.VISIBLE);
	 		tomatoRating.setVisibility(View.VISIBLE);
	 		bluRating.setVisibility(View.VISIBLE);
	 		ratingArea.setVisibility(View.VISIBLE);
			
			//  IMDB and BLU rating.
			tomatoRating.setText(asset.getImdbRating() == 0.0?"-":"" + asset.getImdbRating());
			// An IMDb rating of 0.0 and a BLU rating of -1.0 display as a dash; other values
			// display as Java prints the number, so 7.5 shows as 7.5.
			bluRating.setText(asset.getBluRating() == -1.0?"-":"" + asset.getBluRating());
			
			// Each call adds a new icon row to the container.
			setUserNibblesIcon(ctx, asset);
			
			// Remove html tags.
			String assetDescriptionTemp = Html.fromHtml(asset.getFullDescription()).toString();
			
		   // Shows the title followed by the year in parentheses; a title X from 2010 shows X
		   // (2010).
		   assetNameYear.setText(asset.getTitle() + " (" + asset.getProductionYear() + ")");
		   
		   // The original title is shown only when it is non-null and non-empty.
		   if (asset.getOriginalTitle() == null || asset.getOriginalTitle().equals("")) {
			   assetOriginalName.setVisibility(View.GONE);
		   }
		   
		   if (asset.getOriginalTitle() != null && !asset.getOriginalTitle().equals("")) {
			   assetOriginalName.setVisibility(View.VISIBLE);
			   assetOriginalName.setText(asset.getOriginalTitle());
		   }
		   
		   if (asset.getContentType().equals("SportEvent")) {
			   // Sport events show the sport genre after the duration, other content shows the
			   // genre list; a duration of 95 gives 95 dk - followed by the genre text.
			   assetLengthGenre.setText(asset.getDuration() + " dk - " + asset.getSporGenre());
		   }
		   
		   if (!asset.getContentType().equals("SportEvent")) {
			   assetLengthGenre.setText(asset.getDuration() + " dk - " + asset.getGenreList());
		   }
		   
		   assetDescription.setVisibility(View.VISIBLE);
	   	   assetDescription.setText(assetDescriptionTemp);
		   
	   	// The director and cast rows are hidden as pairs, title with content, when their list is
	   	// null.
	   	if (asset.getDirectorList() == null) {
	   		assetDirectorTitle.setVisibility(View.GONE);
	   		assetDirector.setVisibility(View.GONE);
		}
	   	if (asset.getDirectorList() != null) {
	   		assetDirectorTitle.setVisibility(View.VISIBLE);
	   		assetDirector.setVisibility(View.VISIBLE);
	   		assetDirector.setText(asset.getDirectorList());
		}
	   	
	   	if (asset.getCastList() == null) {
	   		assetCastTitle.setVisibility(View.GONE);
	   		assetCast.setVisibility(View.GONE);
		}
	   	if (asset.getCastList() != null) {
	   		assetCastTitle.setVisibility(View.VISIBLE);
	   		assetCast.setVisibility(View.VISIBLE);
	   		assetCast.setText(asset.getCastList());
		}
	   	
		}
	}
	
	/**
	 * Builds a row of parental-rating icons. The comma-separated description is split and each
	 * part is turned into a drawable resource name. One square ImageView per part goes into a new
	 * right-aligned horizontal row, aligned with the top of the title inside insideScrollView.
	 */
	public static void setUserNibblesIcon(Context ctx, AssetQuark asset){
		
		String userNibbles = asset.getParentalRatingDesc();
		
		List<String> list = new ArrayList<String>();

		// A null description leaves the list empty, so an empty row is still added.
		if (userNibbles != null) {
			
			list = new ArrayList<String>(Arrays.asList(userNibbles.split(",")));
		}
		
		// getting and setting dimensions of components
		RelativeLayout.LayoutParams lp_userNibbleIconLayout = null;
		
		// Row height uses the longer screen side: the width in landscape, the height in portrait.
		if (HomeActivity.width > HomeActivity.height) {
			lp_userNibbleIconLayout = new RelativeLayout.LayoutParams(
		    		RelativeLayout.LayoutParams.WRAP_CONTENT,
			    	(int)(HomeActivity.width*assetDetailUserNibbleWidthHeight)
			    	);
		    lp_userNibbleIconLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		    lp_userNibbleIconLayout.addRule(RelativeLayout.ALIGN_TOP, R.id.tv_asset_name_year);
		}

		if (HomeActivity.width < HomeActivity.height) {
			lp_userNibbleIconLayout = new RelativeLayout.LayoutParams(
		    		RelativeLayout.LayoutParams.WRAP_CONTENT,
			    	(int)(HomeActivity.height*assetDetailUserNibbleWidthHeight)
			    	);
			lp_userNibbleIconLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		    lp_userNibbleIconLayout.addRule(RelativeLayout.ALIGN_TOP, R.id.tv_asset_name_year);
		}
		
		// creating userNibbleIconLayout
		LinearLayout userNibbleIconLayout = new LinearLayout(ctx);
		userNibbleIconLayout.setGravity(Gravity.RIGHT);
		userNibbleIconLayout.setOrientation(LinearLayout.HORIZONTAL);
		userNibbleIconLayout.setLayoutParams(lp_userNibbleIconLayout);

		for (int i = 0; i < list.size(); i++) {
			
			
			// Each part is normalised into a resource name: lowercased, six accented letters
			// folded to plain ones, dashes, underscores and slashes dropped, the numbers replaced
			// by words, then whitespace removed. A-B 13 yields abonuc. Because 7 is replaced
			// before 13 and 18, a part containing 17 becomes 1yedi.
			String text = list.get(i).toLowerCase()
							.replace("\u00e7", "c")
							.replace("\u015f", "s")
							.replace("\u0131", "i")
							.replace("\u00f6", "o")
							.replace("\u00fc", "u")
							.replace("\u011f", "g")
							.replace("-", "")
							.replace("_", "")
							.replace("/", "")
							.replace("7", "yedi")
							.replace("13", "onuc")
							.replace("18", "onsekiz")
							.replaceAll("\\s+","");
			
			// getIdentifier returns 0 when no drawable has that name; setBackgroundResource(0)
			// then leaves the icon without a background, so an unmatched part takes space but
			// shows nothing.
			int drwableid = ctx.getResources().getIdentifier(text, "drawable", ctx.getPackageName());
			
			LinearLayout.LayoutParams lp_userNibbleIcon = null;
			
		  // Icons are square and, like the row, are sized and spaced from the longer screen side.
		  if (HomeActivity.width > HomeActivity.height) { 
			lp_userNibbleIcon = new LinearLayout.LayoutParams(
					(int)(HomeActivity.width*assetDetailUserNibbleWidthHeight),
					(int)(HomeActivity.width*assetDetailUserNibbleWidthHeight)
				);
		    lp_userNibbleIcon.setMargins((int)(HomeActivity.width*assetDetailHorizontalListViewMargin), 0, (int)(HomeActivity.width*assetDetailHorizontalListViewMargin), 0);
		 
		  } 
		  if (HomeActivity.width < HomeActivity.height) {
			lp_userNibbleIcon = new LinearLayout.LayoutParams(
					(int)(HomeActivity.height*assetDetailUserNibbleWidthHeight),
					(int)(HomeActivity.height*assetDetailUserNibbleWidthHeight)
				);
			lp_userNibbleIcon.setMargins((int)(HomeActivity.height*assetDetailHorizontalListViewMargin), 0, (int)(HomeActivity.height*assetDetailHorizontalListViewMargin), 0);
		}
		
			ImageView userNibbleIcon = new ImageView(ctx);
			userNibbleIcon.setLayoutParams(lp_userNibbleIcon);
			userNibbleIcon.setBackgroundResource(drwableid);
			
			userNibbleIconLayout.addView(userNibbleIcon);
		}
		
		// The row is added without removing rows from earlier calls.
		insideScrollView.addView(userNibbleIconLayout);
		
	}
	
	/**
	 * Decides the action before filling the page. For a stored user with a session, it posts the
	 * asset and user ids to the entitlement URL and fills the page from the reply. Otherwise it
	 * labels the button as watch and fills the page at once.
	 */
	public static void loadEntitlement(final Context ctx, final AssetQuark asset){
		
		// The previous asset's status is cleared, so a reply without one leaves none.
		entitlementStatus = null;
		
		if (db.getUser() != null) {
			if (db.getUser().sessionId != null && db.getUser().sessionId != "") {
				
				// The form body uses the asset id, not the quark id used for favourites; it is
				// percent-encoded before sending, with the allowed characters kept.
				String entitlementCredentials = "asset_id=" + asset.getAssetId() + "&user_id=" + db.getUser().getUserId();
				
				QuarkAsyncPostConnection asyncPostConnection = new QuarkAsyncPostConnection();
				
				asyncPostConnection.delegate = new QuarkPostConnectionResponse(){
			    	
			    	public void QuarkPostConnectionFinish(String output){
			    		
			    		
			    		// Stores the action value, then fills the page whether or not parsing
			    		// succeeded.
			    		JSONObject actionJsonobject;
						try {
							actionJsonobject = new JSONObject(output);
							if (actionJsonobject.has("action")) {
								// If the reply has no "action" key or is not valid JSON,
								// entitlementStatus stays null and populateFieldsWithEntitlement
								// shows the connectivity error.
								entitlementStatus = actionJsonobject.getString("action");
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// setAssetDetails runs on every reply, including malformed ones, so the
						// page never stays on the loading state here.
						setAssetDetails(ctx, asset);
			    	}
			    };
			    
			    String urlEncoded = Uri.encode(entitlementCredentials, IxreRelBLUApplication.ALLOWED_URI_CHARS);
			    
			    asyncPostConnection.execute( QuarkConfigurations.ENTITLEMENT_URL,  urlEncoded);
			}
			
		}
		
		// When no session exists, no request is sent and the page is filled directly.
		if (db.getUser() == null || db.getUser().getSessionId() == null || db.getUser().sessionId == "") {
			
			actionButton.setText(ctx.getResources().getString(R.string.asset_detail_watch));
			
			setAssetDetails(ctx, asset);
		}
		
	}
	
	/**
	 * Sets the action button's label, clickability and handler from the user state and
	 * entitlementStatus. Each listed status gets its own label and either starts playback or shows
	 * a message explaining why it cannot. A status outside the listed ones leaves the button
	 * unclickable.
	 */
	private static void populateFieldsWithEntitlement(final Context ctx, final AssetQuark asset){
		
		// Starts unclickable; each branch that assigns a handler makes the button clickable again,
		// explicitly or through setOnClickListener.
		actionButton.setClickable(false);
		
		// Without a user, tapping the action button opens the login pane.
		if (db.getUser() == null) {
			
			actionButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerSettingsList);
					SettingsMenuItemAdapter.setLoginFrameOnView();
				}
			});
		}
		
		if (db.getUser() != null) {
			
			if (db.getUser().sessionId != null || db.getUser().sessionId != "") {
	           
	            // no entitlement answer received
	            if (entitlementStatus == null) {

                    actionButton.setClickable(false);
            		
            		// This code is appended to the connectivity message by
            		// appendErrorCodeToMessage and also sent in the analytics event action.
            		int err = 25093;
            		
            		String text = ApplicationConfiguration.appendErrorCodeToMessage(ctx, err, ctx.getResources().getString(R.string.assetActivityFailedDueToConnectivity));
        			
        		 	errorDialog.setMessage(text);

					// Sends an analytics event with category action_alert, the failure text as
					// action and the screen name read from the tracker's &cd field as label.
					HomeActivity.easyTracker.send(MapBuilder
						    .createEvent("action_alert",
						    		"FailedDueToConnectivity " + err,
						    		"" + HomeActivity.easyTracker.get("&cd"),
						            null)
						    .build()
						);
					
        		 	errorDialog.show();
                    
                }
	            // video is available, go and watch.
	            else if (entitlementStatus.equals("watch")) {
					
					// For watch, the button starts playback, or shows a message with error code
					// 25092 when the asset has no stream URL.
					actionButton.setText(ctx.getResources().getString(R.string.asset_detail_watch));
					
					actionButton.setClickable(true);
					
					actionButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							
							if (asset.getStreamUrl() == null) {
								String text = HomeActivity.act.getResources().getString(R.string.collectionCantGetChild);
		                    	
	                    		warningDialog.setMessage(ApplicationConfiguration.appendErrorCodeToMessage(HomeActivity.act, 25092L, text));
			        			
						 		HomeActivity.easyTracker.send(MapBuilder
					    			    .createEvent("action_alert",
					    			    		"collectionCantGetChild 25092",
					    			    		"" + HomeActivity.easyTracker.get("&cd"),
					    			            null)
					    			    .build()
					    			);
						 		
	                    		warningDialog.show();
							}else {
								
								// Both playback analytics events use the title of the category
								// menu item at the current menu position; the second sends the
								// genre list, or an empty string when it is null.
								HomeActivity.easyTracker.send(MapBuilder
									    .createEvent("action_play_VOD",
									            "" + HomeActivity.categoriesMenuItems.get(IxreRelBLUApplication.getMenuPosition()).getTitle(),
									            asset.getTitle(),       
									        null)       
									    .build()
									);	
							
								HomeActivity.easyTracker.send(MapBuilder
									    .createEvent("action_play_VOD_type",
									            "" + HomeActivity.categoriesMenuItems.get(IxreRelBLUApplication.getMenuPosition()).getTitle(),
									            asset.getGenreList()!=null?asset.getGenreList():"",       
									        null)       
									    .build()
									);
								
								// The playback activity receives the stream URL, optional subtitle
								// URLs built as SUBTITLE_URL plus id plus .fxml, the asset id and
								// the cmsId; the URL and ids are read from the static assetQuark
								// field.
								Intent intent = new Intent(HomeActivity.act, PlaybackActivityForVod.class);
								
								intent.putExtra("url", assetQuark.getStreamUrl());
								
								if (asset.getTurSubtitleId() != null) {
									intent.putExtra("subtitleUrl", QuarkConfigurations.SUBTITLE_URL + asset.getTurSubtitleId() + ".fxml");
								}
								
								if (asset.getSecondSubtitleId() != null) {
									intent.putExtra("orjSubtitleUrl", QuarkConfigurations.SUBTITLE_URL + asset.getSecondSubtitleId() + ".fxml");
								}
								
								intent.putExtra("assetId", assetQuark.getAssetId());

								intent.putExtra("cmsId", assetQuark.getCmsId());
								
								HomeActivity.act.startActivity(intent);
							}	
							
						}
					});
				}
	            else if (entitlementStatus.equals("buysport") || entitlementStatus.equals("buytvod")){
					
					// Both buy statuses share the buy label and a not-bought message; no purchase
					// flow starts from this button.
					actionButton.setText(ctx.getResources().getString(R.string.asset_detail_buy));
					
					actionButton.setClickable(true);
					
					actionButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
			                    String text = ctx.getResources().getString(R.string.assetActivityEntitlementFailedDueToNotBought);
	                    	
	                    		warningDialog.setMessage(text);
	                    		
	                    		HomeActivity.easyTracker.send(MapBuilder
	                    			    .createEvent("action_alert",
	                    			    		"EntitlementFailedDueToNotBought",
	                    			    		"" + HomeActivity.easyTracker.get("&cd"),
	                    			            null)
	                    			    .build()
	                    			);
						 		
	                    		warningDialog.show();
						}
					});
				}
	            else if (entitlementStatus.equals("buysportpackage") || entitlementStatus.equals("buypackage")){
					
					// The package statuses share the subscribe label and a not-subscribed message.
					actionButton.setText(ctx.getResources().getString(R.string.asset_detail_subcribe));
					
					actionButton.setClickable(true);
					
					actionButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
			                    String text = ctx.getResources().getString(R.string.assetActivityEntitlementFailedDueToNotSubscribed);
	                    	
	                    		warningDialog.setMessage(text);
	                    		
	                    		HomeActivity.easyTracker.send(MapBuilder
	                    			    .createEvent("action_alert",
	                    			    		"EntitlementFailedDueToNotSubscribed",
	                    			    		"" + HomeActivity.easyTracker.get("&cd"),
	                    			            null)
	                    			    .build()
	                    			);
						 		
	                    		warningDialog.show();
						}
					});
				}
	            else if (entitlementStatus.equals("blocked")){
					
            		// blocked, future, expired and missing keep the watch label, but a tap only
            		// shows that status's message and sends its analytics event.
            		actionButton.setText(ctx.getResources().getString(R.string.asset_detail_watch));
					
					actionButton.setClickable(true);
					
					actionButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
			                    String text = ctx.getResources().getString(R.string.assetActivityEntitlementFailedDueToPlatform);
	                    	
	                    		warningDialog.setMessage(text);
	                    		
	                    		HomeActivity.easyTracker.send(MapBuilder
	                    			    .createEvent("action_alert",
	                    			    		"EntitlementFailedDueToPlatform",
	                    			    		"" + HomeActivity.easyTracker.get("&cd"),
	                    			            null)
	                    			    .build()
	                    			);
						 		
	                    		warningDialog.show();
						}
					});
				}
	            else if (entitlementStatus.equals("future")){
					
            		actionButton.setText(ctx.getResources().getString(R.string.asset_detail_watch));
					
					actionButton.setClickable(true);
					
					actionButton.setOnClickListener(new View.OnClickListener() {
						
						
						@Override
						public void onClick(View v) {
							
			                    String text = ctx.getResources().getString(R.string.assetActivityEntitlementFailedDueToFutureSchedule);
	                    	
	                    		warningDialog.setMessage(text);

	                    		HomeActivity.easyTracker.send(MapBuilder
	                    			    .createEvent("action_alert",
	                    			    		"EntitlementFailedDueToFutureSchedule",
	                    			    		"" + HomeActivity.easyTracker.get("&cd"),
	                    			            null)
	                    			    .build()
	                    			);
						 		
	                    		warningDialog.show();
						}
					});
				}
	            else if (entitlementStatus.equals("expired")){
					
            		actionButton.setText(ctx.getResources().getString(R.string.asset_detail_watch));
					
					actionButton.setClickable(true);
					
					actionButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
			                    String text = ctx.getResources().getString(R.string.assetActivityEntitlementFailedDueToExpiredSchedule);
	                    	
	                    		warningDialog.setMessage(text);
	                    		
	                    		HomeActivity.easyTracker.send(MapBuilder
	                    			    .createEvent("action_alert",
	                    			    		"EntitlementFailedDueToExpiredSchedule",
	                    			    		"" + HomeActivity.easyTracker.get("&cd"),
	                    			            null)
	                    			    .build()
	                    			);
						 		
	                    		warningDialog.show();
						}
					});
				}
	            else if (entitlementStatus.equals("missing")){
					
            		actionButton.setText(ctx.getResources().getString(R.string.asset_detail_watch));
					
					actionButton.setClickable(true);
					
					actionButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
			                    String text = ctx.getResources().getString(R.string.assetActivityEntitlementFailedDueToMissing);
	                    	
	                    		warningDialog.setMessage(text);

	                    		HomeActivity.easyTracker.send(MapBuilder
	                    			    .createEvent("action_alert",
	                    			    		"assetActivityEntitlementFailedDueToMissing",
	                    			    		"" + HomeActivity.easyTracker.get("&cd"),
	                    			            null)
	                    			    .build()
	                    			);
						 		
	                    		warningDialog.show();
						}
					});
				}
			}
		}
	}

	/**
	 * Marks the application as resumed and this screen as current; onPause clears both.
	 */
	@Override
	public void onResume() {
		super.onResume();
		IxreRelBLUApplication.activityResumed();
		IxreRelBLUApplication.setWhichFrag("DetailFrag");
	}
	@Override
	public void onPause() {
		super.onPause();
		IxreRelBLUApplication.activityPaused();
		IxreRelBLUApplication.setWhichFrag(null);
	}
}
