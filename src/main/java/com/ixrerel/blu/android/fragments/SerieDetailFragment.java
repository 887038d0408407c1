/*
 * Shows the detail page of a series: a season wheel and an episode wheel pick one episode, whose
 * full record is fetched and shown with poster, ratings, rating icons, description, credits and a
 * row of suggested titles. The constructor loads the first season's episode list, and onCreateView
 * builds the views and wheels, then loads the selected episode and calls loadEntitlement.
 * loadEntitlement asks the server what the user may do with that episode, stores the answer in
 * entitlementStatus and then calls setAssetDetails. setAssetDetails first wires the action button
 * through populateFieldsWithEntitlement and then fills the rest of the page. All state is static,
 * so each new view replaces what the static methods and callbacks act on.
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
import com.ixrerel.blu.android.adapters.EpisodeWheelAdapter;
import com.ixrerel.blu.android.adapters.SeasonWheelAdapter;
import com.ixrerel.blu.android.adapters.SettingsMenuItemAdapter;
import com.ixrerel.blu.android.applications.IxreRelBLUApplication;
import com.ixrerel.blu.android.db.MyDbSQLite;
import com.ixrerel.blu.android.models.AssetQuark;
import com.ixrerel.blu.android.models.HorizontalListView;
import com.ixrerel.blu.android.models.QuarkAssetView;
import com.ixrerel.blu.android.models.QuarkEpisodeView;
import com.ixrerel.blu.android.models.QuarkSeasonView;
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

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelClickedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

import org.json.JSONException;
import org.json.JSONObject;

public class SerieDetailFragment extends Fragment

{
	/**
	 * Activity of the latest onCreateView; the static methods use it for resources, new views and
	 * the suggestion adapter.
	 */
	public static Context ctx;
	/**
	 * Local database helper; getUser() returning null is treated everywhere as logged out, and its
	 * favorite table holds a local copy of the user's favorites.
	 */
	public static MyDbSQLite db;
	static HorizontalListView hSuggestedListView;
	static AssetAdapter suggestedAssetAdapter;
	static TextView suggestionTitle;
	static RelativeLayout insideScrollView;
	/**
	 * Ratios parsed from string resources in onCreateView. Poster, wheel and description sizes
	 * multiply them by the shorter screen side (height in landscape, width in portrait); for
	 * example a height of 1080 and a ratio of 0.4 give 432 pixels.
	 */
	private static float assetDetailPortImageViewWidth;
	private static float assetDetailPortImageViewHeight;
	private static float assetDetailLandImageViewWidth;
	private static float assetDetailLandImageViewHeight;
	public static FragmentManager fm;
	static float assetImageViewHeight;
	private static float assetDetailHorizontalListViewMargin;
	/**
	 * Unlike the poster ratios, this one is multiplied by the longer screen side in
	 * setUserNibblesIcon.
	 */
	private static float assetDetailUserNibbleWidthHeight;
	private static float serieDetailWhellMarigns;
	private static float serieDetailWhellMarignT;
	/**
	 * Result of the latest suggestion query; set to null before each request and replaced when its
	 * reply arrives.
	 */
	static ArrayList<QuarkAssetView> assetsOfSuggested;

	private static TextView assetCast, assetCastTitle, assetDirector, assetDirectorTitle, assetDescription , assetLengthGenre ,
			assetOriginalName, assetNameYear, bluRating, tomatoRating;

	private static LinearLayout ratingArea;
	/**
	 * Icon row added last by setUserNibblesIcon, kept so the next call can remove it before adding
	 * a new one.
	 */
	private static LinearLayout userNibbleIconRow;
	private static Button actionButton, addFavButton, rateButton;
	/**
	 * Looked up only in the portrait layout, so every use below sits behind the portrait check.
	 */
	private static RelativeLayout actionButtonArea, favButtonArea, rateButtonArea;
	private static ImageView ivAddFavButton;
	private static ImageView assetPoster;
	
	
	private static WheelView seriesSeasonWheel,seriesEpisodeWheel;
	/**
	 * Poster size in pixels, also used as the WxH part of the poster image URL.
	 */
	private static int widthOfPoster, heightOfPoster;
	/**
	 * Seasons given to the constructor; item i of the season wheel is entry i here.
	 */
	private static ArrayList<QuarkSeasonView> quarkSeasonViewList;
	/**
	 * Episodes of the season under the season wheel, refetched each time that wheel stops; item i
	 * of the episode wheel is entry i here.
	 */
	private static ArrayList<QuarkEpisodeView> quarkEpisodeList;
	private static SeasonWheelAdapter  seriesSeasonWheelAdapter;
	private static EpisodeWheelAdapter seriesEpisodeWheelAdapter;
	/**
	 * Set when a wheel starts scrolling and cleared when it stops; the flags are only logged.
	 */
	private static boolean seriesSeasonWheelScrolled = false;
	/**
	 * Season index the wheel last settled on; compared with its new position to decide whether the
	 * remembered episode is restored.
	 */
	private static int seriesSeasonWheelCurrentItem = 0;
	private static boolean seriesEpisodeWheelScrolled = false;
	/**
	 * Episode index last picked on the episode wheel; reset to 0 in each onCreateView.
	 */
	private static int seriesEpisodeWheelCurrentItem = 0;
	/**
	 * Built once per view; errorDialog offers retry or going back, warningDialog only OK, and both
	 * are reused by setting a new message before each show.
	 */
	public static AlertDialog errorDialog = null;
	public static AlertDialog warningDialog = null;
	/**
	 * Value of "action" from the latest entitlement reply; null until a reply carrying that key
	 * arrives, and read by populateFieldsWithEntitlement.
	 */
	private static String entitlementStatus = null;
	/**
	 * Full record of the selected episode, read by the favorite, rate and play handlers.
	 */
	private static AssetQuark episodeQuark;

	/**
	 * Leaves the static season and episode lists as they are; onCreateView reads them, so it works
	 * only after the list constructor has run.
	 */
	public SerieDetailFragment() {

	}
	
	/**
	 * Loads the first season's episodes right away so onCreateView can fill the episode wheel. The
	 * list must hold at least one season, since get(0) throws on an empty list, and getJsonString
	 * hands back the body as a String, so the parsed list is ready when the constructor returns.
	 */
	public SerieDetailFragment( ArrayList<QuarkSeasonView> quarkSeasonViewList) {
		HomeActivity.buttonFilter.setVisibility(View.GONE);
		SerieDetailFragment.quarkSeasonViewList = quarkSeasonViewList;
		// Season wheel deki ilk item'i getirerek bölüm listesini unique request ile alıyoruz.
		String episodeQuery = quarkSeasonViewList.get(0).getEpisodeQuery();
		// Encodes the query while keeping the characters listed in ALLOWED_URI_CHARS, then the API
		// base URL is put in front.
		String encodedURL  = Uri.encode(episodeQuery, IxreRelBLUApplication.ALLOWED_URI_CHARS);
		String finalURL    = QuarkConfigurations.API_URL +  encodedURL;
		String jsonString = QuarkAsyncConnection.getJsonString(finalURL);
		quarkEpisodeList =  JsonMethodsForQuark.parseEpisodeListJSON(jsonString);	

	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState)

	{
		IxreRelBLUApplication.setWhichFrag("DetailFrag");
		// altta ayarları set etmek icin varsayılan 0 veriyoruz her tıklamada.
		seriesSeasonWheelCurrentItem = 0;
		seriesEpisodeWheelCurrentItem = 0;

		HomeActivity.buttonFilter.setVisibility(View.GONE);

		// The back handler is set on the host activity, so the fragment needs HomeActivity as its
		// host; any other activity fails this cast.
		Activity activity = getActivity();
		((HomeActivity) activity).setOnBackPressedListener(new BaseBackPressedListener(activity));

		// ctx, fm and db are replaced on each view creation, and the static methods and listeners
		// use whichever were set last.
		ctx = getActivity();
        fm = getFragmentManager();
        db = new MyDbSQLite(ctx);
        
		final View rootView = inflater.inflate(R.layout.fragment_asset_detail,  container, false);
		
		
		
		HomeActivity.setDetailTitleFromOthers();

		assetPoster = (ImageView) rootView
				.findViewById(R.id.iv_asset_detail_poster);

		// Each ratio is a string resource parsed to float here; a value that is not a number makes
		// parseFloat throw NumberFormatException.
		assetDetailLandImageViewWidth = Float.parseFloat(ctx.getResources()
				.getString(R.string.assetDetailLandImageViewWidth));
		assetDetailLandImageViewHeight = Float.parseFloat(ctx.getResources()
				.getString(R.string.assetDetailLandImageViewHeight));
		assetDetailPortImageViewWidth = Float.parseFloat(ctx.getResources()
				.getString(R.string.assetDetailPortImageViewWidth));
		assetDetailPortImageViewHeight = Float.parseFloat(ctx.getResources()
				.getString(R.string.assetDetailPortImageViewHeight));
		assetImageViewHeight = Float.parseFloat(ctx.getResources().getString(
				R.string.assetImageViewHeight));
		assetDetailHorizontalListViewMargin = Float.parseFloat(ctx
				.getResources().getString(
						R.string.assetDetailHorizontalListViewMargin));
		assetDetailUserNibbleWidthHeight = Float.parseFloat(ctx.getResources()
				.getString(R.string.assetDetailUserNibbleWidthHeight));
		serieDetailWhellMarigns = Float.parseFloat(ctx.getResources().getString(R.string.serieDetailWhellMarigns));
		serieDetailWhellMarignT = Float.parseFloat(ctx.getResources().getString(R.string.serieDetailWhellMarignT));

		// Landscape sizes the poster from the screen height. Example: height 1080 with ratios 0.5
		// and 0.75 gives a 540 x 810 poster. When width equals height neither branch runs and the
		// poster sizes keep their earlier values.
		if (HomeActivity.width > HomeActivity.height) {

			LinearLayout.LayoutParams lp_assetImageView = new LinearLayout.LayoutParams(
					(int) (HomeActivity.height * assetDetailLandImageViewWidth),
					(int) (HomeActivity.height * assetDetailLandImageViewHeight));
			assetPoster.setLayoutParams(lp_assetImageView);
			widthOfPoster  = (int) (HomeActivity.height * assetDetailLandImageViewWidth);
			heightOfPoster = (int) (HomeActivity.height * assetDetailLandImageViewHeight);
			
		}

		// Portrait sizes from the width instead, and only here are the button areas and favorite
		// icon looked up, as they exist only in the portrait layout.
		if (HomeActivity.width < HomeActivity.height) {
			actionButtonArea = (RelativeLayout) rootView
					.findViewById(R.id.fl_asset_detail_action);
			favButtonArea = (RelativeLayout) rootView
					.findViewById(R.id.fl_asset_detail_add_fav);
			rateButtonArea = (RelativeLayout) rootView
					.findViewById(R.id.fl_asset_detail_rate);
			ivAddFavButton = (ImageView) rootView
					.findViewById(R.id.iv_icon_asset_detail_add_fav);

			LinearLayout.LayoutParams lp_assetImageView = new LinearLayout.LayoutParams(
					(int) (HomeActivity.width * assetDetailPortImageViewWidth),
					(int) (HomeActivity.width * assetDetailPortImageViewHeight));
			assetPoster.setLayoutParams(lp_assetImageView);
			
			widthOfPoster  = (int) (HomeActivity.width * assetDetailPortImageViewWidth);
			heightOfPoster = (int) (HomeActivity.width * assetDetailPortImageViewHeight);
		}

		actionButton = (Button) rootView.findViewById(R.id.bt_asset_detail_action);
		addFavButton = (Button) rootView.findViewById(R.id.bt_asset_detail_add_fav);
		rateButton = (Button) rootView.findViewById(R.id.bt_asset_detail_rate);
		tomatoRating = (TextView) rootView
				.findViewById(R.id.tv_tomato_rate);
		bluRating = (TextView) rootView.findViewById(R.id.tv_blu_rate);

		ratingArea = (LinearLayout) rootView	.findViewById(R.id.ll_asset_detail_rating_result);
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


		addFavButton.setClickable(false);
		rateButton.setClickable(false);


		// One builder makes both dialogs: create() is called for the warning dialog before the
		// builder is changed, so the warning dialog keeps the OK button and the later settings go
		// only to errorDialog.
		android.app.AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				HomeActivity.act);

		// A placeholder; callers set the real text with setMessage before each show.
		alertDialogBuilder.setMessage("");
		alertDialogBuilder.setCancelable(false);
		String ok = HomeActivity.act.getResources().getString(
				R.string.dialogButtonOK);
		alertDialogBuilder.setPositiveButton(ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog, int id) {
					}
				});

		warningDialog = alertDialogBuilder.create();

		// errorDiyalog...
		String failedDueToConnectivity = getResources().getString( R.string.assetActivityFailedDueToConnectivity);
		alertDialogBuilder.setMessage(failedDueToConnectivity );
		alertDialogBuilder.setCancelable(false);
		String retry = getResources().getString(
				R.string.dialogButtonRetry);
		alertDialogBuilder.setPositiveButton(retry,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog, int id) {
						// retry
						onCreate(savedInstanceState);

					}
				});

		String cancel = getResources().getString(
				R.string.dialogButtonCancel);
		alertDialogBuilder.setNegativeButton(cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog, int id) {
						// Cancel leaves the page through the activity's back action.
						HomeActivity.act.onBackPressed();
					}
				});

		errorDialog = alertDialogBuilder.create();

		// Toggles the favorite. The local favorite table decides whether the episode is already a
		// favorite, the server task is started, and the local row is changed at once without
		// waiting for the server reply.
		addFavButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// if user  - mean not loged in 
				if(db.getUser() == null){
					// A logged-out user gets the settings drawer opened on the login frame
					// instead.
					HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerSettingsList);
					SettingsMenuItemAdapter.setLoginFrameOnView();
				}
				else
				if (db.getUser().getUserId() != null || db.getUser().getUserId() != "") {
					// Looks for a row with this episode's asset id and this user id in the
					// favorite table.
					boolean checkIsFavorite = db.checkIsDataAlreadyInDBorNot("favorite", "quark_id", ""	+ episodeQuark.getQuarkAssetId(),
																			 "user_id", db.getUser().getUserId());

					if (checkIsFavorite == true) //remove item from favorite
					{
						QuarkAsyncConnection.DeleteFromFavoritesTask deleteFromfavorite = new QuarkAsyncConnection.DeleteFromFavoritesTask();
						deleteFromfavorite .setId(episodeQuark.getQuarkAssetId());
						deleteFromfavorite.setUserId(db.getUser().getUserId());
						deleteFromfavorite.execute();

						addFavButton.setText(HomeActivity.act.getResources().getString(R.string.asset_detail_add_fav));
						if (HomeActivity.width < HomeActivity.height) {
							ivAddFavButton.setImageResource(R.drawable.ic_asset_unfav);
						}

						db.deleteSingleFavorite("favorite",
								"quark_id", "" + episodeQuark.getQuarkAssetId(),
								"user_id", db.getUser().getUserId());
						warningDialog.setMessage(HomeActivity.act.getResources().getString(R.string.asset_detail_success_remove_fav));
						warningDialog.show();

					}
					else if (checkIsFavorite == false) // add item to favorite
					{
						// Request body for the add task: the user id, item type 1 and the
						// episode's asset id.
						Map<String, Object> data = new HashMap<String, Object>();
						data.put("User", db.getUser().getUserId());
						data.put("Type", 1);
						data.put("Item", episodeQuark.getQuarkAssetId());

						QuarkAsyncConnection.AddToFavoriteTask addToFavorite = new QuarkAsyncConnection.AddToFavoriteTask();
						addToFavorite.setData(data);
						addToFavorite.execute();

						addFavButton.setText(HomeActivity.act.getResources().getString(R.string.asset_detail_remove_fav));

						if (HomeActivity.width < HomeActivity.height) {
							ivAddFavButton.setImageResource(R.drawable.ic_asset_fav);
						}

						db.addToFavorite(db.getUser().getUserId(), ""+ episodeQuark.getQuarkAssetId());
						warningDialog.setMessage(HomeActivity.act.getResources().getString(R.string.asset_detail_success_add_fav));
						warningDialog.show();
					}

				}
			}
		});

		// Opens a themed dialog with a rating bar; logged-out users are sent to the login frame
		// instead.
		rateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// if user  - mean not loged in 
				if(db.getUser() == null){
					HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerSettingsList);
					SettingsMenuItemAdapter.setLoginFrameOnView();
				}
				else {

					// add item

					final AlertDialog alertDialogBuilder = new AlertDialog.Builder(
							new ContextThemeWrapper(ctx,
									android.R.style.Theme_Dialog))
					.create();

					// get system layout inflater
					LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
					View newLayout = inflater.inflate(
							R.layout.dialog_rating, null);

					alertDialogBuilder.setTitle(HomeActivity.act.getResources().getString(R.string.asset_detail_rate));
					// The dialog uses its own inflated layout, so its OK and back buttons are
					// plain views with click listeners rather than dialog buttons.
					alertDialogBuilder.setView(newLayout);

					Button btnOk = (Button) newLayout.findViewById(R.id.but_dialog_rate_action);
					Button btnCancel = (Button) newLayout.findViewById(R.id.but_dialog_rate_back);

					final RatingBar ratingBar = (RatingBar) newLayout.findViewById(R.id.rb_asset_detail_rating_bar);

					// OK sends the user id, the bar's float rating and the episode's asset id to
					// the rate task, then closes the dialog and reports success at once without
					// waiting for the reply.
					btnOk.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							//rating start 
							Map<String, Object> data = new HashMap<String, Object>();
							data.put("UserName", db.getUser().getUserId());
							data.put("Point", ratingBar.getRating());
							data.put("Item", episodeQuark.getQuarkAssetId());

							QuarkAsyncConnection.RateTask addToFavorite = new QuarkAsyncConnection.RateTask();
							addToFavorite.setData(data);
							addToFavorite.execute();

							alertDialogBuilder.dismiss();
							warningDialog.setMessage(HomeActivity.act.getResources().getString(R.string.asset_detail_success_rate));
							warningDialog.show();
							//rating end

						}
					});
					
					btnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialogBuilder.dismiss();
						}
					});

					// Left empty; the rating is read only when OK is pressed.
					ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
						@Override
						public void onRatingChanged(RatingBar ratingBar, float rating,
								boolean fromUser) {

						}
					});

					alertDialogBuilder.show();
				}

			}
		});
		
		// The wheel row is built in code and placed under the length and genre line of the
		// inflated layout.
		RelativeLayout.LayoutParams lp_wheelArea = null;
		LinearLayout wheelArea = new LinearLayout(ctx);
		// A fixed id lets the description be placed below this row later; it must not clash with
		// any id in the inflated layout.
		wheelArea.setId(25091988);
		wheelArea.setOrientation(LinearLayout.HORIZONTAL);
		wheelArea.setGravity(Gravity.CENTER);

		// Top and bottom margins are the shorter screen side times serieDetailWhellMarignT.
		if (HomeActivity.width > HomeActivity.height) {

			lp_wheelArea = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp_wheelArea.addRule(RelativeLayout.BELOW, R.id.tv_asset_lenght_genre);
			lp_wheelArea.setMargins(0, (int) (HomeActivity.height * serieDetailWhellMarignT) , 0, (int) (HomeActivity.height * serieDetailWhellMarignT));
			wheelArea.setLayoutParams(lp_wheelArea);

		}

		if (HomeActivity.width < HomeActivity.height) {

			lp_wheelArea = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp_wheelArea.addRule(RelativeLayout.BELOW, R.id.tv_asset_lenght_genre);
			lp_wheelArea.setMargins(0, (int) (HomeActivity.width * serieDetailWhellMarignT) , 0, (int) (HomeActivity.width * serieDetailWhellMarignT));
			wheelArea.setLayoutParams(lp_wheelArea);

		}
		wheelArea.setLayoutParams(lp_wheelArea);

		// One params object is shared by both wheels: each is as wide as the shorter side times
		// assetImageViewHeight, with left, right and bottom margins from serieDetailWhellMarigns
		// and the top margin from serieDetailWhellMarignT.
		LinearLayout.LayoutParams lp_WheelView = null;
		if (HomeActivity.width > HomeActivity.height) {

			lp_WheelView = new LinearLayout.LayoutParams(
					(int) (HomeActivity.height * assetImageViewHeight),
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp_WheelView.setMargins((int) (HomeActivity.height * serieDetailWhellMarigns),
					                (int) (HomeActivity.height * serieDetailWhellMarignT),
									(int) (HomeActivity.height * serieDetailWhellMarigns),
									(int) (HomeActivity.height * serieDetailWhellMarigns));

		}

		if (HomeActivity.width < HomeActivity.height) {

			lp_WheelView = new LinearLayout.LayoutParams(
					(int) (HomeActivity.width * assetImageViewHeight),
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp_WheelView.setMargins((int) (HomeActivity.width * serieDetailWhellMarigns),
					                (int) (HomeActivity.width * serieDetailWhellMarignT),
					                (int) (HomeActivity.width * serieDetailWhellMarigns),
					                (int) (HomeActivity.width * serieDetailWhellMarigns));

		}
		// The season wheel shows three rows at a time, is fed from the season list and starts at
		// the index reset to 0 above.
		seriesSeasonWheel = new WheelView(ctx);
		seriesSeasonWheel.setVisibleItems(3); // Number of items
		seriesSeasonWheel.setWheelBackground(R.drawable.picker_bg);
		seriesSeasonWheel.setWheelForeground(R.color.picker_selected_fg);
		seriesSeasonWheel.setShadowColor(0x00000000,0xCC000000,0x00000000);
		seriesSeasonWheelAdapter = new SeasonWheelAdapter(ctx ,quarkSeasonViewList);
		seriesSeasonWheel.setViewAdapter(seriesSeasonWheelAdapter);
		seriesSeasonWheel.setCurrentItem(seriesSeasonWheelCurrentItem);
		seriesSeasonWheel.setLayoutParams(lp_WheelView);
		wheelArea.addView(seriesSeasonWheel);

		// The episode wheel has the same look and shows the episodes of the current season.
		seriesEpisodeWheel = new WheelView(ctx);
		seriesEpisodeWheel.setVisibleItems(3); // Number of items
		seriesEpisodeWheel.setWheelBackground(R.drawable.picker_bg);
		seriesEpisodeWheel.setWheelForeground(R.color.picker_selected_fg);
		seriesEpisodeWheel.setShadowColor(0x00000000,0xCC000000,0x00000000);
		seriesEpisodeWheelAdapter = new EpisodeWheelAdapter(ctx ,quarkEpisodeList);
		seriesEpisodeWheel.setViewAdapter(seriesEpisodeWheelAdapter);
		seriesEpisodeWheel.setCurrentItem(seriesEpisodeWheelCurrentItem);
		seriesEpisodeWheel.setLayoutParams(lp_WheelView);
		wheelArea.addView(seriesEpisodeWheel);
		
		// With no episodes the wheel is made invisible, not gone, so the row keeps its space.
		if( quarkEpisodeList.size() == 0)
			seriesEpisodeWheel.setVisibility(View.INVISIBLE);
		
		


        // wheel scrolled listener
        OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
            // Position changes are ignored here; all loading happens when scrolling stops.
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            	
            }
        };
		
		seriesSeasonWheel.addChangingListener(wheelListener);
		seriesEpisodeWheel.addChangingListener(wheelListener);
		
		
		// clicked listener
        OnWheelClickedListener click = new OnWheelClickedListener() {
            // Tapping a row scrolls the wheel to that row with animation.
            public void onItemClicked(WheelView wheel, int itemIndex) {
                wheel.setCurrentItem(itemIndex, true);
            }
        };
        
        seriesSeasonWheel.addClickingListener(click);
        seriesEpisodeWheel.addClickingListener(click);

        
        // scroll listener 
        OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
				
				// Both wheels share this listener and are told apart by reference.
				if(wheel.equals(seriesSeasonWheel)){
					seriesSeasonWheelScrolled = true;
				}			
				
				if(wheel.equals(seriesEpisodeWheel)){
					seriesEpisodeWheelScrolled = true;
				}
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				
				// When the season wheel stops, the episode list is refetched for the new season
				// and the episode wheel gets a fresh adapter before an episode is chosen.
				if(wheel.equals(seriesSeasonWheel)){
					
					  String episodeQuery =  quarkSeasonViewList.get(seriesSeasonWheel.getCurrentItem()).getEpisodeQuery();
					  String encodedURL  = Uri.encode(episodeQuery, IxreRelBLUApplication.ALLOWED_URI_CHARS);
					  String finalURL    = QuarkConfigurations.API_URL +  encodedURL;
					  String jsonString = QuarkAsyncConnection.getJsonString(finalURL);
					  quarkEpisodeList =  JsonMethodsForQuark.parseEpisodeListJSON(jsonString);
					  
					  // seriesSeasonWheel scroll olduktan sonra seriesEpisodeWheel yeni dataya göre güncelliyoruz.
					  seriesEpisodeWheelAdapter = new EpisodeWheelAdapter( ctx ,quarkEpisodeList);
					  seriesEpisodeWheel.setViewAdapter(seriesEpisodeWheelAdapter);
			
					  if( quarkEpisodeList.size() == 0){ //  hiç itemi yoksa season listesinde wheel'i gizle
						  
						  seriesEpisodeWheel.setVisibility(View.INVISIBLE);
						  // Passing null blanks the page, so the details of the previous season's
						  // episode do not stay on screen.
						  setAssetDetails(ctx,null);
					  }
					  
					  if( quarkEpisodeList.size() > 0){ // herhangi birden fazla item var ise wheel'i göster
						  
						  seriesEpisodeWheel.setVisibility(View.VISIBLE);
						  
						  // Example: season 1 settled with episode 4 remembered; stopping again on
						  // season 1 restores episode 4, stopping on season 2 shows episode 0.
						  if( seriesSeasonWheelCurrentItem ==  seriesSeasonWheel.getCurrentItem()){ // ilk durumda burada birisi çalışıyor.Çünkü asset seçilmeden önce initialdeğer 0 dır.
							  seriesEpisodeWheel.setCurrentItem(seriesEpisodeWheelCurrentItem);
						  }
						  else
							 seriesEpisodeWheel.setCurrentItem(0);
						  seriesSeasonWheelCurrentItem = seriesSeasonWheel.getCurrentItem();
						  
						  //episodeQuark parse
						  String itemDetailUrl  = QuarkConfigurations.API_URL + QuarkConfigurations.SUPER_CONTENTS_URL + quarkEpisodeList.get(seriesEpisodeWheel.getCurrentItem()).getId() + "?" + QuarkConfigurations.FORMAT;
						  String itemJsonDetail = QuarkAsyncConnection.getJsonString(itemDetailUrl);
						  episodeQuark = JsonMethodsForQuark.parseAssetQuarkJSON(itemJsonDetail);
						  // episodeQuark parse								  
						  
						  
							addFavButton.setClickable(true);
							rateButton.setClickable(true);

							// not loged in
							if (db.getUser() == null) {
								addFavButton.setText(HomeActivity.act.getResources().getString(R.string.asset_detail_add_fav));

							}
							if (db.getUser() != null
									&& (db.getUser().getUserId() != null || db.getUser().getUserId() != "")) {

								boolean checkIsFavorite = db.checkIsDataAlreadyInDBorNot("favorite",
										"quark_id", ""+ episodeQuark.getQuarkAssetId(),
										"user_id",	db.getUser().getUserId());

								if (checkIsFavorite == true) {
									addFavButton.setText(HomeActivity.act.getResources().getString(R.string.asset_detail_remove_fav));

									if (HomeActivity.width < HomeActivity.height) {
										ivAddFavButton.setImageResource(R.drawable.ic_asset_fav);
									}
								}
								if (checkIsFavorite == false) {
									addFavButton.setText(HomeActivity.act.getResources().getString(R.string.asset_detail_add_fav));

									if (HomeActivity.width < HomeActivity.height) {
										ivAddFavButton.setImageResource(R.drawable.ic_asset_unfav);
									}
								}
							}
						
						loadEntitlement(ctx, episodeQuark); // episodeQuark u al ve setAssetDetail methodunu çalıştır. 
					  }
					  
					                          Log.i("onSeasonScroll",""+seriesSeasonWheelScrolled);
                                              Log.i("onEpisodeScroll",""+seriesEpisodeWheelScrolled);
											// Only the season flag is cleared here; the episode
											// flag is cleared in its own branch.
											seriesSeasonWheelScrolled = false;
											
				}
				
				// When the episode wheel stops, its index is kept so a later stop of the season
				// wheel on the same season can restore it.
				if(wheel.equals(seriesEpisodeWheel)){
					
					  seriesEpisodeWheelCurrentItem = seriesEpisodeWheel.getCurrentItem();
					  
					  //episodeQuark parse
					  String itemDetailUrl  = QuarkConfigurations.API_URL + QuarkConfigurations.SUPER_CONTENTS_URL + quarkEpisodeList.get(seriesEpisodeWheel.getCurrentItem()).getId() + "?" + QuarkConfigurations.FORMAT;
					  String itemJsonDetail = QuarkAsyncConnection.getJsonString(itemDetailUrl);
					  episodeQuark = JsonMethodsForQuark.parseAssetQuarkJSON(itemJsonDetail);
					  // episodeQuark parse
					  
					  
					  
						addFavButton.setClickable(true);
						rateButton.setClickable(true);

						// not loged in
						if (db.getUser() == null) {
							addFavButton.setText(HomeActivity.act.getResources().getString(R.string.asset_detail_add_fav));

						}
						if (db.getUser() != null && (db.getUser().getUserId() != null || db.getUser().getUserId() != "")) {

							boolean checkIsFavorite = db.checkIsDataAlreadyInDBorNot("favorite",
									"quark_id", "" + episodeQuark.getQuarkAssetId(),
									"user_id", db.getUser().getUserId());

							if (checkIsFavorite == true) {
								addFavButton.setText(HomeActivity.act.getResources().getString(R.string.asset_detail_remove_fav));

								if (HomeActivity.width < HomeActivity.height) {
									ivAddFavButton.setImageResource(R.drawable.ic_asset_fav);
								}
							}
							if (checkIsFavorite == false) {
								addFavButton.setText(HomeActivity.act.getResources().getString(R.string.asset_detail_add_fav));

								if (HomeActivity.width < HomeActivity.height) {
									ivAddFavButton.setImageResource(R.drawable.ic_asset_unfav);
								}
							}
						}
							
					  
					   // A screen view named from the current fragment title plus a fixed suffix
					   // is sent here, in the episode branch and not in the season branch.
					   HomeActivity.easyTracker.set("&cd", IxreRelBLUApplication.getMyFragmentTitle() + " Bölüm Detay");
					   HomeActivity.easyTracker.send(MapBuilder.createAppView().build());
					   
					  
					   loadEntitlement(ctx, episodeQuark); // episodeQuark u al ve setAssetDetail methodunu çalıştır. 	
					  
					  
					  
                                             Log.i("onSeasonScroll",""+seriesSeasonWheelScrolled);
                                             Log.i("onEpisodeScroll",""+seriesEpisodeWheelScrolled);
					seriesEpisodeWheelScrolled = false;
					
					
				}
			}
		} ;
		
		
		// Both wheels share the scroll listener above.
		seriesSeasonWheel.addScrollingListener(scrollListener);
		seriesEpisodeWheel.addScrollingListener(scrollListener);
		// Scrollable view 
		
		insideScrollView.addView(wheelArea);

		
		// The description is placed below the wheel row, which is why that row was given its own
		// id.
		RelativeLayout.LayoutParams lp_desciption = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		lp_desciption.addRule(RelativeLayout.BELOW, wheelArea.getId());
		
		// Landscape uses the T margin ratio and portrait the S ratio, each times the shorter side.
		if (HomeActivity.width > HomeActivity.height) {
			lp_desciption.setMargins(0,(int) (HomeActivity.height * serieDetailWhellMarignT),0,   (int) (HomeActivity.height * serieDetailWhellMarignT));
		}
		if (HomeActivity.width < HomeActivity.height) {
			lp_desciption.setMargins(0,(int) (HomeActivity.width * serieDetailWhellMarigns),0,   (int) (HomeActivity.width * serieDetailWhellMarigns));
		}
		assetDescription.setLayoutParams(lp_desciption);
		
	
		
		
		
		// episodeQuark parse
		if( quarkEpisodeList.size() > 0){
			
		 // First display: the episode index was reset to 0 above, so this loads the first episode
		 // of the first season and sets up the favorite button as the scroll handlers do.
		 String itemDetailUrl  = QuarkConfigurations.API_URL + QuarkConfigurations.SUPER_CONTENTS_URL + quarkEpisodeList.get(seriesEpisodeWheelCurrentItem).getId() + "?" + QuarkConfigurations.FORMAT;
	  	 String itemJsonDetail = QuarkAsyncConnection.getJsonString(itemDetailUrl);
	  	 episodeQuark = JsonMethodsForQuark.parseAssetQuarkJSON(itemJsonDetail);
		// episodeQuark parse
		  
		
		addFavButton.setClickable(true);
		rateButton.setClickable(true);

		// not loged in
		if (db.getUser() == null) {
			addFavButton.setText(HomeActivity.act.getResources().getString(R.string.asset_detail_add_fav));

		}
		if (db.getUser() != null
				&& (db.getUser().getUserId() != null || db.getUser().getUserId() != "")) {

			boolean checkIsFavorite = db.checkIsDataAlreadyInDBorNot("favorite",
					"quark_id", ""+ episodeQuark.getQuarkAssetId(),
					"user_id",	db.getUser().getUserId());

			if (checkIsFavorite == true) {
				addFavButton.setText(HomeActivity.act.getResources().getString(R.string.asset_detail_remove_fav));

				if (HomeActivity.width < HomeActivity.height) {
					ivAddFavButton.setImageResource(R.drawable.ic_asset_fav);
				}
			}
			if (checkIsFavorite == false) {
				addFavButton.setText(HomeActivity.act.getResources().getString(R.string.asset_detail_add_fav));

				if (HomeActivity.width < HomeActivity.height) {
					ivAddFavButton.setImageResource(R.drawable.ic_asset_unfav);
				}
			}
		}
		
		loadEntitlement(ctx, episodeQuark); // episodeQuark u al ve setAssetDetail methodunu çalıştır. 
		}
		else
			setAssetDetails(ctx, null);// set asset details to emply

		return rootView;

	}
	
	
	
	
	/**
	 * Fills or clears the page for one asset. A null asset hides the buttons, ratings, credits and
	 * suggestions and shows the loading placeholder. For a real asset the action button is wired
	 * from entitlementStatus first, so a logged-in caller must have stored the entitlement reply
	 * before calling.
	 */
	public static void  setAssetDetails(Context ctx, AssetQuark asset){
		
		if( asset == null){
			
			 // Resimi default olarak ver
                 assetPoster.setBackgroundResource(R.drawable.collection_asset_loading);

                 // The button areas exist only in the portrait layout.
                 if (HomeActivity.width < HomeActivity.height) {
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
        
                 
                 // The suggestion list is created only when a suggestion reply arrives, so it may
                 // still be null.
                 if( hSuggestedListView != null)
                	 hSuggestedListView.setVisibility(View.GONE);
			
		}
		else{
			
			// first populate action button 
			populateFieldsWithEntitlement(ctx, asset);
			// populate start dynamic fields
			
			if (asset.getPosterId() != null) {
				
				// The image URL is the base, then "100/", then width x height, then "/" and the
				// poster id; a 540 x 810 poster with id "p1" gives base + "100/540x810/p1".
				ImageLoader.getInstance().displayImage(
						QuarkConfigurations.IMAGE_BASE_URL + 100 + "/"
								+ widthOfPoster + "x" + heightOfPoster + "/"
								+ asset.getPosterId(), assetPoster,
						IxreRelBLUApplication.assetOptions,
						IxreRelBLUApplication.animateFirstListener);
			}
			
			if (asset.getPosterId() == null) 
				assetPoster.setBackgroundResource(R.drawable.ic_error);

			
			
				// suggested items start

				String pathString = asset.getPathString();
				// Suggestions span a year either side: production year 2010 gives MadeYear ge 2009
				// and le 2011.
				int madeYearGreaterThan = asset.getProductionYear() - 1;
				int madeYearLessThan = asset.getProductionYear() + 1;
				String genres = asset.getGenreList();
				String suggestedPathString = null, suggestedGenres = null;

				// Keeps only the top path segment: "/series/drama/x" splits into "", "series", ...
				// and gives "/series/". The path must start with a slash followed by a segment, or
				// array[1] is out of range.
				if (pathString != null) {
					String[] array = pathString.split("/");
					suggestedPathString = "/" + array[1] + "/";
				}

				// Quotes each genre for the query list: "Drama, Comedy" becomes "'Drama',
				// 'Comedy'". The split needs a comma followed by exactly one space.
				if (genres != null) {
					String[] array = genres.split(", ");
					for (int i = 0; i < array.length; i++) {
						if (i == 0)
							suggestedGenres = "'" + array[i] + "'";
						else
							suggestedGenres += ", '" + array[i] + "'";
					}
				}

				// Filters on the top path and the year window, queries on genres and the
				// category's content types, takes at most 15 results and orders them by StartDate,
				// newest first.
				String getSuggestedUrl = QuarkConfigurations.SUPER_CONTENTS_URL
						+ QuarkConfigurations.ACTIVE_FILTER
						+ "Ancestors/any(a: a/SelfPath eq '"
						+ suggestedPathString + "')" + " and MadeYear ge "
						+ madeYearGreaterThan + " and MadeYear le "
						+ madeYearLessThan + "&" + QuarkConfigurations.QUERY
						+ "{Genres:{$in:[" + suggestedGenres + "]}, "
						+ "ContentType:{$in:["
						+ HomeActivity.contentTypeForCategory + "]}}" + "&"
						+ QuarkConfigurations.TOP + "15" + "&"
						+ QuarkConfigurations.ORDER_BY + "StartDate desc" + "&"
						+ QuarkConfigurations.FORMAT;

				QuarkAsyncConnection myAsyncTaskSuggested = new QuarkAsyncConnection();
				// The whole relative query is encoded, keeping ALLOWED_URI_CHARS, and the API base
				// URL is put in front only afterwards.
				String encodedURL = Uri.encode(getSuggestedUrl,
						IxreRelBLUApplication.ALLOWED_URI_CHARS);

				myAsyncTaskSuggested
						.execute(QuarkConfigurations.API_URL + encodedURL);

				Log.e("&&&", ""+getSuggestedUrl);
				
				// Cleared so no list from an earlier asset is left while the new request runs.
				assetsOfSuggested = null;

				myAsyncTaskSuggested.delegate = new QuarkConnectionResponse() {

					@Override
					public void QuarkConnectionFinish(String output) {

						// Runs when the suggestion reply comes back, which can be after the user
						// has moved to another episode; it works on the shared static views.
						final ArrayList<QuarkAssetView> suggested = JsonMethodsForQuark
								.parseAssetViewJSON(output);
						assetsOfSuggested = suggested;

						RelativeLayout.LayoutParams lp_scrollView = null;

						if (HomeActivity.width > HomeActivity.height) {
							lp_scrollView = new RelativeLayout.LayoutParams(
									ViewGroup.LayoutParams.FILL_PARENT,
									(int) (HomeActivity.height * assetImageViewHeight));
							lp_scrollView.setMargins(0, 0, 0, 0);
							lp_scrollView.addRule(RelativeLayout.BELOW,
									R.id.tv_asset_suggestion);

						}

						if (HomeActivity.width < HomeActivity.height) {
							lp_scrollView = new RelativeLayout.LayoutParams(
									ViewGroup.LayoutParams.FILL_PARENT,
									(int) (HomeActivity.width * assetImageViewHeight));
							lp_scrollView.setMargins(0, 0, 0, 0);
							lp_scrollView.addRule(RelativeLayout.BELOW,
									R.id.tv_asset_suggestion);
						}

						// The old list is removed before the new one is built, so an empty reply
						// also takes earlier suggestions off the page.
						if (hSuggestedListView != null)
							insideScrollView.removeView(hSuggestedListView);
						hSuggestedListView = new HorizontalListView(ctx);
						hSuggestedListView.setVerticalScrollBarEnabled(false);
						hSuggestedListView
								.setHorizontalScrollBarEnabled(false);
						hSuggestedListView.setLayoutParams(lp_scrollView);

						suggestedAssetAdapter = new AssetAdapter(
								ctx, assetsOfSuggested);

						hSuggestedListView
								.setAdapter(suggestedAssetAdapter);
						suggestedAssetAdapter.notifyDataSetChanged();

						hSuggestedListView
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> arg0,
											View arg1, int arg2,
											long arg3) {
										// Opens the tapped suggestion's detail page, using the
										// list captured by this callback.
										HomePagesFragment.createQuarkAssetDetailRequest(suggested
												.get(arg2));
									}
								});

						// The new list is added to the scroll view only when it has items.
						if (assetsOfSuggested.size() == 0) {
							suggestionTitle.setVisibility(View.GONE);
						}
						if (assetsOfSuggested.size() > 0) {
							suggestionTitle
									.setVisibility(View.VISIBLE);

							insideScrollView.addView(hSuggestedListView);

							hSuggestedListView
									.setVisibility(View.VISIBLE);

						}
					}
				};

				// suggested items end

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
                 
				// A rating of 0.0 shows as "-"; for the second rating the empty marker is -1.0
				// instead.
				tomatoRating.setText(asset.getImdbRating() == 0.0 ? "-" : asset.getImdbRating()+"");
				bluRating.setText(asset.getBluRating() == -1.0 ? "-" : asset.getBluRating()+"");
				
				// Rebuilds the rating icon row for this asset.
				setUserNibblesIcon(ctx, asset);

				String fullDescription = asset
						.getFullDescription();
				// The description arrives as HTML; fromHtml turns it into plain text without tags.
				fullDescription = Html.fromHtml(fullDescription)
						.toString();
				assetNameYear.setText(asset.getTitle() + " ("
						+ asset.getProductionYear() + ")");
				assetOriginalName.setVisibility(View.GONE);
				// Example: duration 45 and genres "Drama, Comedy" give "45 dk - Drama, Comedy".
				assetLengthGenre.setText(asset.getDuration() + " dk" + " - "
						+ asset.getGenreList());
				assetDescription.setVisibility(View.VISIBLE);
				assetDescription.setText(fullDescription);

				// The director and cast rows are shown only when their lists are present.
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
	 * Turns the comma-separated parental rating text into a row of icons, each a drawable looked
	 * up by a name built from one normalized token.
	 */
	public static void setUserNibblesIcon(Context ctx, AssetQuark asset) {
		// user nibble icons start

		String icons = asset.getParentalRatingDesc();

		List<String> nibblesArray = new ArrayList<String>();

		// Without a description the list stays empty, and an empty row still replaces the old one.
		if (icons != null)
			nibblesArray = new ArrayList<String> (Arrays.asList(icons.split(",")));

		RelativeLayout.LayoutParams lp_userNibbleIconLayout = null;

		// Row height here uses the width in landscape and the height in portrait, the longer side,
		// unlike the poster sizing.
		if (HomeActivity.width > HomeActivity.height) {
			lp_userNibbleIconLayout = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					(int) (HomeActivity.width * assetDetailUserNibbleWidthHeight));
			lp_userNibbleIconLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp_userNibbleIconLayout.addRule(
					RelativeLayout.ALIGN_TOP,
					R.id.tv_asset_name_year);
		}

		if (HomeActivity.width < HomeActivity.height) {
			lp_userNibbleIconLayout = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					(int) (HomeActivity.height * assetDetailUserNibbleWidthHeight));
			lp_userNibbleIconLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp_userNibbleIconLayout.addRule(
					RelativeLayout.ALIGN_TOP,
					R.id.tv_asset_name_year);
		}

		LinearLayout userNibbleIconLayout = new LinearLayout(ctx);
		userNibbleIconLayout.setGravity(Gravity.RIGHT);
		userNibbleIconLayout.setOrientation(LinearLayout.HORIZONTAL);
		userNibbleIconLayout.setLayoutParams(lp_userNibbleIconLayout);

		// Example: " 18 Yaş" lowercases to " 18 yaş", ş becomes s, 18 becomes onsekiz and the
		// spaces are removed, giving the drawable name "onsekizyas".
		for (int i = 0; i < nibblesArray.size(); i++) {

			String nibbleBuff = nibblesArray.get(i).toLowerCase();

			nibbleBuff = nibbleBuff.replace("ç", "c");
			nibbleBuff = nibbleBuff.replace("ş", "s");
			nibbleBuff = nibbleBuff.replace("ı", "i");
			nibbleBuff = nibbleBuff.replace("ö", "o");
			nibbleBuff = nibbleBuff.replace("ü", "u");
			nibbleBuff = nibbleBuff.replace("ğ", "g");
			nibbleBuff = nibbleBuff.replace("-", "");
			nibbleBuff = nibbleBuff.replace("_", "");
			nibbleBuff = nibbleBuff.replace("/", "");
			// Order matters: 7 is replaced before 13 and 18, so a token holding 17 becomes 1yedi.
			nibbleBuff = nibbleBuff.replace("7", "yedi");
			nibbleBuff = nibbleBuff.replace("13", "onuc");
			nibbleBuff = nibbleBuff.replace("18", "onsekiz");
			nibbleBuff = nibbleBuff.replaceAll("\\s+", "");

			String drawableName = nibbleBuff;
			// getIdentifier returns 0 when no drawable has that name; setBackgroundResource(0)
			// then leaves the icon without an image while it still takes up space.
			int drwableid = ctx.getResources().getIdentifier(
					drawableName, "drawable",
					ctx.getPackageName());

			LinearLayout.LayoutParams lp_userNibbleIcon = null;

			// Each icon is a square of the longer side times the ratio, with left and right
			// margins of the same side times assetDetailHorizontalListViewMargin.
			if (HomeActivity.width > HomeActivity.height) {
				lp_userNibbleIcon = new LinearLayout.LayoutParams(
						(int) (HomeActivity.width * assetDetailUserNibbleWidthHeight),
						(int) (HomeActivity.width * assetDetailUserNibbleWidthHeight));
				lp_userNibbleIcon
						.setMargins(
								(int) (HomeActivity.width * assetDetailHorizontalListViewMargin),
								0,
								(int) (HomeActivity.width * assetDetailHorizontalListViewMargin),
								0);
			}

			if (HomeActivity.width < HomeActivity.height) {
				lp_userNibbleIcon = new LinearLayout.LayoutParams(
						(int) (HomeActivity.height * assetDetailUserNibbleWidthHeight),
						(int) (HomeActivity.height * assetDetailUserNibbleWidthHeight));
				lp_userNibbleIcon
						.setMargins(
								(int) (HomeActivity.height * assetDetailHorizontalListViewMargin),
								0,
								(int) (HomeActivity.height * assetDetailHorizontalListViewMargin),
								0);
			}

			ImageView userNibbleIcon = new ImageView(ctx);
			userNibbleIcon.setLayoutParams(lp_userNibbleIcon);
			userNibbleIcon.setBackgroundResource(drwableid);
			userNibbleIconLayout.addView(userNibbleIcon);

		}

		// Each call replaces the previous icon row on top of the name line. The row is aligned
		// right and to the top of tv_asset_name_year.
		if (userNibbleIconRow != null)
			insideScrollView.removeView(userNibbleIconRow);
		userNibbleIconRow = userNibbleIconLayout;
		insideScrollView.addView(userNibbleIconLayout);

		// user nibble icons end
	}
	
	

	
	     
			/**
			 * Logged in: posts the asset and user ids to the entitlement endpoint and calls
			 * setAssetDetails from the reply handler. Logged out or without a session: labels the
			 * button as watch and calls setAssetDetails at once.
			 */
			public static void loadEntitlement(Context ctx, AssetQuark asset) {

				if (!(db.getUser() == null)) {
					if (db.getUser().getSessionId() != null || db.getUser().getSessionId() != "") {

						// Form body "asset_id=A&user_id=U", encoded with ALLOWED_URI_CHARS before
						// it is sent.
						String creds = "asset_id=" + asset.getAssetId() + "&user_id="	+ db.getUser().getUserId();

						QuarkAsyncPostConnection myPostAsyncTask = new QuarkAsyncPostConnection();

						myPostAsyncTask.delegate = new QuarkPostConnectionResponse() {

							@Override
							public void QuarkPostConnectionFinish(String output) {

								// entitlementStatus is not cleared before the request, so a reply
								// without "action", or one that fails to parse, leaves the earlier
								// value in place; setAssetDetails runs either way.
								try {
									JSONObject o = new JSONObject(output);

									if (o.has("action")) {
										entitlementStatus = o.getString("action");
									}
								} catch (JSONException exc) {
									exc.printStackTrace();
								}

								setAssetDetails(ctx, asset);
							}

						};

						String encodedURL = Uri.encode(creds,
								IxreRelBLUApplication.ALLOWED_URI_CHARS);
						myPostAsyncTask.execute(QuarkConfigurations.ENTITLEMENT_URL,
								encodedURL);

					}
				}

				if ((db.getUser() == null || db.getUser().getSessionId() == null || db
						.getUser().getSessionId() == "")) {
					actionButton.setText(ctx.getResources().getString(
							R.string.asset_detail_watch));
					setAssetDetails(ctx, asset);
				}
			}
	
			/**
			 * Sets the action button's label and click handler from entitlementStatus. Logged-out
			 * users get a login shortcut, and logged-in users get one handler per status value. A
			 * value matching no branch leaves the button unclickable with its earlier label and
			 * listener.
			 */
			private static void populateFieldsWithEntitlement(Context ctx, final AssetQuark asset){
				actionButton.setClickable(false);
				 // not loged in
				if( db.getUser() == null){
					actionButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerSettingsList);
							SettingsMenuItemAdapter.setLoginFrameOnView();
						}
					});
						
				}
				// logged in
				if (db.getUser() != null && (db.getUser().getSessionId() != null || db.getUser().getSessionId() != "")) {
					// A missing status is handled as a connectivity failure: the error dialog gets
					// the message with code 25093 appended, an alert event is logged under the
					// current screen name, and the dialog is shown.
					if (entitlementStatus == null) {
						actionButton.setClickable(false);
						int err = 25093;
						errorDialog.setMessage(ApplicationConfiguration.appendErrorCodeToMessage(ctx, err,
								ctx.getResources().getString(R.string.assetActivityFailedDueToConnectivity)));
						HomeActivity.easyTracker.send(MapBuilder.createEvent("action_alert",
								"FailedDueToConnectivity" + " " + err, "" + HomeActivity.easyTracker.get("&cd"),null).build());
						errorDialog.show();
					}

					else if (entitlementStatus.equals("watch")) {
						actionButton.setText(ctx.getResources().getString(R.string.asset_detail_watch));
						actionButton.setClickable(true);
						actionButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The check is made on the asset captured by the listener, and
								// the intent takes its stream and ids from the same asset.
								if (asset.getStreamUrl() == null) {
									String text = HomeActivity.act.getResources().getString(R.string.collectionCantGetChild);
									warningDialog.setMessage(ApplicationConfiguration.appendErrorCodeToMessage(HomeActivity.act, 25092L, text));
									HomeActivity.easyTracker.send(MapBuilder.createEvent("action_alert",
											              "collectionCantGetChild 25092", "" + HomeActivity.easyTracker.get("&cd"),null).build());
									warningDialog.show();
								} else {

									// Two analytics events are sent: one with the menu title and
									// "title SxEy", the other with the genre list or an empty
									// string.
									HomeActivity.easyTracker.send(MapBuilder.createEvent("action_play_VOD",
											""+ HomeActivity.categoriesMenuItems.get(IxreRelBLUApplication.getMenuPosition()).getTitle(),   
											             ""+ asset.getTitle() + " S" +episodeQuark.getSeasonNumber()
											             +"E" + episodeQuark.getEpisodeNumber(), 
											    	     null).build());
									
									HomeActivity.easyTracker.send(MapBuilder.createEvent("action_play_VOD_type", 
											""+ HomeActivity.categoriesMenuItems.get(IxreRelBLUApplication.getMenuPosition()).getTitle(),
													 asset.getGenreList()!= null ? asset.getGenreList() : "" , 
										                   null).build());
									
									
									Intent intent = new Intent(HomeActivity.act,PlaybackActivityForVod.class);
									intent.putExtra("url", asset.getStreamUrl());
									// Subtitle extras are SUBTITLE_URL + id + ".fxml" and are
									// added only when the id is present.
									if (asset.getTurSubtitleId() != null)
										intent.putExtra("subtitleUrl", "" + QuarkConfigurations.SUBTITLE_URL + "" + asset.getTurSubtitleId() + "" + ".fxml");
									if (asset.getSecondSubtitleId() != null)
										intent.putExtra("orjSubtitleUrl", "" + QuarkConfigurations.SUBTITLE_URL + "" + asset.getSecondSubtitleId() + "" + ".fxml");
									intent.putExtra("assetId", asset.getAssetId());
									intent.putExtra("cmsId", asset.getCmsId());
									HomeActivity.act.startActivity(intent);
								}
							}
						});

					} else if (entitlementStatus.equals("buysport") || entitlementStatus.equals("buytvod")) {
						actionButton.setText(ctx.getResources().getString(R.string.asset_detail_buy));
						actionButton.setClickable(true);
						actionButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								String text = ctx.getResources().getString(R.string.assetActivityEntitlementFailedDueToNotBought);
								warningDialog.setMessage(text);
								
								HomeActivity.easyTracker.send(MapBuilder.createEvent("action_alert",
										""+"EntitlementFailedDueToNotBought", ""+ HomeActivity.easyTracker.get("&cd")  ,null)
										.build());
								warningDialog.show();
							}
						});

					} else if (entitlementStatus.equals("buysportpackage")	|| entitlementStatus.equals("buypackage")) {
						actionButton.setText(ctx.getResources().getString(
								R.string.asset_detail_subcribe));
						actionButton.setClickable(true);
						actionButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								String text = ctx.getResources()
										.getString(
												R.string.assetActivityEntitlementFailedDueToNotSubscribed);
								warningDialog.setMessage(text);
								
								HomeActivity.easyTracker.send(MapBuilder.createEvent("action_alert",
										""+"EntitlementFailedDueToNotSubscribed", ""+ HomeActivity.easyTracker.get("&cd")  ,null)
										.build());
								warningDialog.show();
							}
						});

					} else if (entitlementStatus.equals("blocked")) {
						actionButton.setText(ctx.getResources().getString(
								R.string.asset_detail_watch));
						actionButton.setClickable(true);
						actionButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String text = ctx
										.getResources()
										.getString(
												R.string.assetActivityEntitlementFailedDueToPlatform);
								warningDialog.setMessage(text);
								HomeActivity.easyTracker.send(MapBuilder.createEvent("action_alert",
										""+"EntitlementFailedDueToPlatform", ""+ HomeActivity.easyTracker.get("&cd")  ,null)
										.build());
								warningDialog.show();
							}
						});

					} else if (entitlementStatus.equals("future")) {
						actionButton.setText(ctx.getResources().getString(
								R.string.asset_detail_watch));
						actionButton.setClickable(true);
						actionButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String text = ctx
										.getResources()
										.getString(
												R.string.assetActivityEntitlementFailedDueToFutureSchedule);
								warningDialog.setMessage(text);
								HomeActivity.easyTracker.send(MapBuilder.createEvent("action_alert",
										""+"EntitlementFailedDueToFutureSchedule", ""+ HomeActivity.easyTracker.get("&cd")  ,null)
										.build());
								warningDialog.show();
							}
						});

					} else if (entitlementStatus.equals("expired")) {
						actionButton.setText(ctx.getResources().getString(
								R.string.asset_detail_watch));
						actionButton.setClickable(true);
						actionButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String text = ctx
										.getResources()
										.getString(
												R.string.assetActivityEntitlementFailedDueToExpiredSchedule);
								warningDialog.setMessage(text);
								HomeActivity.easyTracker.send(MapBuilder.createEvent("action_alert",
										""+"EntitlementFailedDueToExpiredSchedule", ""+ HomeActivity.easyTracker.get("&cd")  ,null)
										.build());
								warningDialog.show();
							}
						});

					} else if (entitlementStatus.equals("missing")) {
						actionButton.setText(ctx.getResources().getString(
								R.string.asset_detail_watch));
						actionButton.setClickable(true);
						actionButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String text = ctx.getResources().getString(
										R.string.assetActivityEntitlementFailedDueToMissing);
								warningDialog.setMessage(text);
								
								HomeActivity.easyTracker.send(MapBuilder.createEvent("action_alert",
										""+"assetActivityEntitlementFailedDueToMissing", ""+ HomeActivity.easyTracker.get("&cd")  ,null)
										.build());
								warningDialog.show();
							}
						});

					}

				}
			
			}
	
	
	/**
	 * Marks the application as active and this fragment as the current detail page; onPause clears
	 * both.
	 */
	@Override
	public void onResume(){
	    super.onResume();
	    IxreRelBLUApplication.activityResumed();
	    IxreRelBLUApplication.setWhichFrag("DetailFrag");
	 }

	 @Override
	 public void onPause(){
	    super.onPause();
	    IxreRelBLUApplication.activityPaused();
	    IxreRelBLUApplication.setWhichFrag(null);
	 }
}
