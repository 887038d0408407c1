/*
 * Shows a home page made of a swipeable promo pager above a vertical stack of horizontally
 * scrolling asset rows. onCreateView sizes the pager from screen dimensions and resource ratios,
 * then starts an asynchronous contents request with this fragment as delegate.
 * QuarkConnectionFinish parses the reply, uses the first collection for the promo pager and passes
 * the rest to addCollection, which sends one further request per collection and builds a row when
 * each answers. Tapping an asset runs createQuarkAssetDetailRequest, which fetches details and
 * swaps in a series or asset detail fragment, or for gated paths asks for age confirmation or
 * login. Views, context, handler and parsed data sit in static fields shared by every instance, so
 * onCreateView must run before either static method.
 */
package com.ixrerel.blu.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.gesture.GestureOverlayView;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrerel.blu.android.HomeActivity;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.adapters.AssetAdapter;
import com.ixrerel.blu.android.adapters.PromoAdapter;
import com.ixrerel.blu.android.adapters.SettingsMenuItemAdapter;
import com.ixrerel.blu.android.applications.IxreRelBLUApplication;
import com.ixrerel.blu.android.db.MyDbSQLite;
import com.ixrerel.blu.android.models.CirclePageIndicator;
import com.ixrerel.blu.android.models.HorizontalListView;
import com.ixrerel.blu.android.models.PagerContainer;
import com.ixrerel.blu.android.models.QuarkAssetView;
import com.ixrerel.blu.android.models.QuarkCollection;
import com.ixrerel.blu.android.models.QuarkSeasonView;
import com.ixrerel.blu.android.utils.BaseBackPressedListener;
import com.ixrerel.blu.android.utils.JsonMethodsForQuark;
import com.ixrerel.blu.android.utils.QuarkAsyncConnection;
import com.ixrerel.blu.android.utils.QuarkConfigurations;
import com.ixrerel.blu.android.utils.QuarkConnectionResponse;
import com.google.analytics.tracking.android.MapBuilder;
import com.syrelio.androidutil.MemoryMonitor;
import com.syrelio.ott.ApplicationConfiguration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// fragment of shown when home pages menu item selected, implementing call back for background IO task response
public class HomePagesFragment extends Fragment implements
		QuarkConnectionResponse {
	/**
	 * Leaves quarkMenuId null, so onCreateView falls back to the configured target id.
	 */
	public HomePagesFragment() {

	}
	/**
	 * Collection id appended to the contents URL in onCreateView; null is replaced there by the
	 * configured target id.
	 */
	private String quarkMenuId;
	public HomePagesFragment(String collectionId)
	{
		quarkMenuId = collectionId;
	}
	/**
	 * Frame that hosts the per-collection spinners; addCollection gives each spinner the
	 * collection's index as its view id so the matching callback can find and hide it.
	 */
	public static FrameLayout mainView;
	/**
	 * Container of the asset rows; addCollection clears it and appends one block per non-empty
	 * collection.
	 */
	public static LinearLayout mainCollectionLayout;
	/**
	 * Overwritten by every row callback, so after loading it holds only the block of the last row
	 * that answered.
	 */
	public static LinearLayout collectionLayout;
	public static HorizontalListView hCollectionListView;
	public static TextView collectionName;
	/**
	 * Set in onCreateView; the static members read these, so calling them earlier finds null.
	 */
	public static FragmentManager fm;
	public static Context ctx;

	/**
	 * First parsed collection, whose preloaded results fill the promo pager.
	 */
	public static QuarkCollection promoCollection;
	/**
	 * Full parsed list; element 0 is the promo, the rest become rows.
	 */
	public static ArrayList<QuarkCollection> colletionArr;
	/**
	 * Copy of colletionArr without its first element, handed to addCollection.
	 */
	public static ArrayList<QuarkCollection> categoryCollectionsArr;
	public static AssetAdapter assetAdapter;
	/**
	 * Season list parsed from a series detail reply and passed to SerieDetailFragment.
	 */
	static ArrayList<QuarkSeasonView> quarkSeasonViewList;

	/**
	 * Created in onCreateView; read by createQuarkAssetDetailRequest to decide between the age
	 * selector and the login prompt.
	 */
	private static MyDbSQLite db;
	

	/**
	 * Ratios parsed from string resources and multiplied by the screen's shorter side to give
	 * pixel sizes.
	 */
	private static float promoAdapterHeight;
	static float assetImageViewHeight;
	static float homePageScrollViewTitleMargin;
	static float homePageScrollViewTitleMarginT;
	

	/**
	 * Scratch JSON used while pulling "_Id" out of an asset detail reply.
	 */
	static JSONArray jsonArr;
	static JSONObject json;
	/**
	 * Created in onCreateView, so it posts to that thread's looper; detail callbacks use it to run
	 * fragment transactions and tracker calls there.
	 */
	static Handler handler;

	/**
	 * Getter and setter both act on the static list, shared by every instance of this class.
	 */
	public ArrayList<QuarkCollection> getColletionArr() {
		return colletionArr;
	}

	public void setColletionArr(ArrayList<QuarkCollection> colletionArr) {
		HomePagesFragment.colletionArr = colletionArr;
	}

	public boolean didIsCreatedBefore = false;
	/**
	 * View references found in onCreateView; QuarkConnectionFinish installs the promo adapter and
	 * arrow handlers on them.
	 */
	public PagerContainer mContainer;
	public ViewPager viewPager;
	public PagerAdapter adapterTest;
	public CirclePageIndicator titleIndicator;
	public RelativeLayout promoArea;
	public GestureOverlayView promoLeftGesture;
	public GestureOverlayView promoRightGesture;

	// set menu item title on Fragment, lay out the promo area and request
	// the home page contents
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// set fragment id, to know which fragment is on front
		IxreRelBLUApplication.setWhichFrag(IxreRelBLUApplication.getMenuPosition());
		// set fragment name to set Event Tracker on Google Analytics
		if (HomeActivity.categoriesMenuItems != null) {
			// Title is looked up at the current menu position, only when the menu list exists.
			IxreRelBLUApplication.setMyFragmentTitle(HomeActivity.categoriesMenuItems.get(IxreRelBLUApplication.getMenuPosition()).getTitle());

		}

		// The cast requires the host to be HomeActivity; back presses are routed to a
		// BaseBackPressedListener.
		Activity activity = getActivity(); // ActivityHome's reference
		((HomeActivity) activity)
				.setOnBackPressedListener(new BaseBackPressedListener(activity));

		ctx = getActivity();
		fm = getFragmentManager();
		// Created on the thread running onCreateView, which is the UI thread, so posted runnables
		// touch views safely.
		handler = new Handler();

		QuarkConnectionResponse respondQuarkConnectionResponse = this;

		HomePagesFragment.db = new MyDbSQLite(ctx);

		QuarkAsyncConnection connection = new QuarkAsyncConnection();
		// The delegate is set before execute so the reply reaches QuarkConnectionFinish of this
		// instance.
		connection.delegate = respondQuarkConnectionResponse;
		if (quarkMenuId == null) {
			quarkMenuId = QuarkConfigurations.getTARGET_ID();
		}

		// Clears any earlier search text when the home page opens.
		HomeActivity.searchedText = null;

		View rootView = inflater.inflate(R.layout.fragment_home_pages,
				container, false);

		mainCollectionLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_homePages);
		mainView = (FrameLayout) rootView.findViewById(R.id.fl_progressBarArea);
		// Keeps the spinner frame above the rows so spinners added later stay visible.
		mainView.bringToFront();
		mContainer = (PagerContainer) rootView.findViewById(R.id.pager_container);
		viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
		titleIndicator = (CirclePageIndicator) rootView.findViewById(R.id.circleIndicator);
		promoArea = (RelativeLayout) rootView.findViewById(R.id.rl_promo);
		promoLeftGesture = (GestureOverlayView) rootView.findViewById(R.id.promo_left_gesture);
		promoRightGesture = (GestureOverlayView) rootView.findViewById(R.id.promo_right_gesture);
		
		// Stops parent views from intercepting touches on the promo area so horizontal swipes
		// reach the pager; returning false lets children still handle the event.
		promoArea.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				promoArea.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		

		Drawable d = getResources().getDrawable(R.drawable.promo_bottom);
		// Added to the pager height so the bottom strip drawable fits below the pages.
		int bottomLineHeight = d.getIntrinsicHeight();

		// promoAdapterHeight is taken from xml (HomeActivity.width *
		// PERCENTAGE), then it is used to calculate the viewPager hight
		promoAdapterHeight = Float.parseFloat(ctx.getResources().getString(R.string.promoAdapterHeight));
		// Row height ratio, used in addCollection.
		assetImageViewHeight = Float.parseFloat(ctx.getResources().getString(R.string.assetImageViewHeight));

		// Left, right and bottom title margin ratio; the T variant is the top margin ratio.
		homePageScrollViewTitleMargin = Float.parseFloat(ctx.getResources().getString(R.string.homePageScrollViewTitleMargin));
		homePageScrollViewTitleMarginT = Float.parseFloat(ctx.getResources().getString(R.string.homePageScrollViewTitleMarginT));

		// sets the layout of viewPager manually, relevant to screen orientation
		if (HomeActivity.width < HomeActivity.height) {
			RelativeLayout.LayoutParams lp_viewPager = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, (int) (HomeActivity.width * promoAdapterHeight)+bottomLineHeight);
			lp_viewPager.addRule(RelativeLayout.CENTER_HORIZONTAL);
			viewPager.setLayoutParams(lp_viewPager);
		}

		// Landscape: a pager as wide as the screen height, e.g. height 720, ratio 0.5, strip 20
		// gives 720 × 380 px.
		if (HomeActivity.width > HomeActivity.height) {
			RelativeLayout.LayoutParams lp_viewPager = new RelativeLayout.LayoutParams(
					HomeActivity.height, (int) (HomeActivity.height * promoAdapterHeight)+bottomLineHeight);
			lp_viewPager.addRule(RelativeLayout.CENTER_HORIZONTAL);
			viewPager.setLayoutParams(lp_viewPager);
		}

		if (didIsCreatedBefore == false) {
			didIsCreatedBefore = true;
		}

		MemoryMonitor.logHeapMemory();
		// URL is API_URL + SUPER_CONTENTS_URL + id + "?" + FORMAT; the reply arrives in
		// QuarkConnectionFinish.
		connection
				.execute(QuarkConfigurations.API_URL
						+ QuarkConfigurations.SUPER_CONTENTS_URL
						+ quarkMenuId + "?"
						+ QuarkConfigurations.FORMAT);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers the fragment id and title again, since onPause clears the fragment id.
		IxreRelBLUApplication.activityResumed();
		// set fragment id, to know which fragment is on front
		IxreRelBLUApplication.setWhichFrag(IxreRelBLUApplication.getMenuPosition());
		// set fragment name to set Event Tracker on Google Analytics
		if (HomeActivity.categoriesMenuItems != null) {
			IxreRelBLUApplication.setMyFragmentTitle(HomeActivity.categoriesMenuItems.get(IxreRelBLUApplication.getMenuPosition()).getTitle());

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		IxreRelBLUApplication.activityPaused();
		// With the fragment id cleared, detail callbacks that finish after pausing get an empty
		// analytics title.
		IxreRelBLUApplication.setWhichFrag(null);
	}

	/**
	 * Sends one request per collection and builds a row per reply. Rows are appended in the order
	 * replies arrive, not list order, and collections with no assets get no row.
	 */
	public static void addCollection(final ArrayList<QuarkCollection> tabContentsArr) {
		// Drops rows from any earlier call so reloads don't duplicate them.
		mainCollectionLayout.removeAllViews();
		
		for (int i = 0; i < tabContentsArr.size(); i++) {
			// Final copy of the index so the callback can find its collection and spinner.
			final int j = i;
			final ProgressBar progress = new ProgressBar(ctx);
			progress.setIndeterminateDrawable(ctx.getResources().getDrawable(R.drawable.progress_bar_indeterminate));
			
			
			
			FrameLayout.LayoutParams lp_progressBar = new FrameLayout.LayoutParams(
					ctx.getResources().getDimensionPixelSize(R.dimen.progressBarSize), 
					ctx.getResources().getDimensionPixelSize(R.dimen.progressBarSize), 
					Gravity.CENTER);
			
			
			progress.setLayoutParams(lp_progressBar);
			// The index doubles as the view id; the callback finds this spinner by it.
			progress.setId(j);
			progress.setVisibility(View.VISIBLE);
			mainView.addView(progress);

			QuarkAsyncConnection connection = new QuarkAsyncConnection();
			// The query is percent-encoded except for the characters in ALLOWED_URI_CHARS.
			String urlEncoded = Uri.encode(tabContentsArr.get(j)
					.getCollectionQuery(), IxreRelBLUApplication.ALLOWED_URI_CHARS);
			
			connection
					.execute(QuarkConfigurations.API_URL
							+ urlEncoded);
			connection.delegate = new QuarkConnectionResponse() {
				// Kept on the callback so the click listener indexes the same list the adapter
				// shows.
				ArrayList<QuarkAssetView> assetsOfCollection;

				@Override
				public void QuarkConnectionFinish(String output) {

					// get progress bar from mainView and close it when list is
					// got
					ProgressBar proGet = (ProgressBar) mainView.findViewById(j);
					// Hides only the spinner for this collection; the others keep spinning until
					// their replies arrive.
					if (proGet != null) {
						proGet.setVisibility(View.GONE);
					}
					LinearLayout.LayoutParams lp_scrollView;
					LinearLayout.LayoutParams lp_collectionName = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					

					lp_scrollView = null;
					// Row height and title margins scale with the shorter side, e.g. portrait
					// width 1080 with row ratio 0.3 gives a 324 px row.
					if (HomeActivity.width > HomeActivity.height) {
						lp_scrollView = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT, (int) (HomeActivity.height * assetImageViewHeight));
						lp_collectionName.setMargins((int) (HomeActivity.height * homePageScrollViewTitleMargin), 
								(int) (HomeActivity.height * homePageScrollViewTitleMarginT), 
								(int) (HomeActivity.height * homePageScrollViewTitleMargin), 
								(int) (HomeActivity.height * homePageScrollViewTitleMargin));
					}

					if (HomeActivity.width < HomeActivity.height) {
						lp_scrollView = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT, (int) (HomeActivity.width * assetImageViewHeight));
						lp_collectionName.setMargins((int) (HomeActivity.width * homePageScrollViewTitleMargin), 
								(int) (HomeActivity.width * homePageScrollViewTitleMarginT), 
								(int) (HomeActivity.width * homePageScrollViewTitleMargin), 
								(int) (HomeActivity.width * homePageScrollViewTitleMargin));
					}

					// Vertical block: title text above the horizontal list.
					collectionLayout = new LinearLayout(ctx);
					collectionLayout.setGravity(Gravity.LEFT);
					collectionLayout.setOrientation(LinearLayout.VERTICAL);
					LinearLayout.LayoutParams lp_collectionLayout = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

					collectionLayout.setLayoutParams(lp_collectionLayout);

					collectionName = new TextView(ctx);
					collectionName.setText(tabContentsArr.get(j).getTitle());
					collectionName
							.setTextSize(0, ctx.getResources().getDimension(R.dimen.promo_text_size));
					collectionName.setLayoutParams(lp_collectionName);
					collectionName.setTextColor(ctx.getResources().getColor(
							R.color.title_text_color));
					collectionLayout.addView(collectionName);

					assetsOfCollection = new ArrayList<>();
					// "EditorChoices" collections are parsed from results already attached to the
					// collection, ignoring the reply; other types are parsed from the reply body.
					if (tabContentsArr.get(j).getQuarkType()
							.equals("EditorChoices")) {
						assetsOfCollection = JsonMethodsForQuark
								.parsePromoViewJSON(tabContentsArr.get(j)
										.getQueryHashMapResultList());
					} else {
						assetsOfCollection = JsonMethodsForQuark
								.parseAssetViewJSON(output);

					}

					hCollectionListView = new HorizontalListView(ctx);
					hCollectionListView.setVerticalScrollBarEnabled(false);
					hCollectionListView.setHorizontalScrollBarEnabled(false);
					hCollectionListView.setLayoutParams(lp_scrollView);
					hCollectionListView.setBackgroundColor(ctx.getResources()
							.getColor(R.color.app_background));
					// Each row gets its own adapter; the static field keeps only the last one
					// built.
					assetAdapter = new AssetAdapter(ctx, assetsOfCollection);

					hCollectionListView.setAdapter(assetAdapter);
					assetAdapter.notifyDataSetChanged();
					hCollectionListView
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								public void onItemClick(
										AdapterView<?> parent,
										final View view, int position,
										long id) {

									// position indexes this row's list, so a tap opens the tapped
									// asset.
									createQuarkAssetDetailRequest(assetsOfCollection
											.get(position));
								}
							});
					
					// An empty result leaves the title and list unattached, so the row never
					// appears.
					if (assetsOfCollection.size() > 0) {
						collectionLayout.addView(hCollectionListView);
						mainCollectionLayout.addView(collectionLayout);
					}

				}// QuarkConnectionFinish
			};

		}
	}

	// send request and on response set asset detail fragment
	public static void createQuarkAssetDetailRequest(QuarkAssetView assetDetail) {

		// Assets whose path starts with "/yetiskin" open directly only when the current title
		// starts with "Yetişkin" or equals "Favori"; otherwise the age selector or a login prompt
		// is shown.
		if (assetDetail.getPath().startsWith("/yetiskin")) {
			if (IxreRelBLUApplication.getMyFragmentTitle().startsWith("Yetişkin")
					|| IxreRelBLUApplication.getMyFragmentTitle().equals("Favori")) {

				// The query check and the id check below are independent; an asset with both a
				// detail query and an id takes both paths.
				if (assetDetail.getAssetDetailQuery() != null) {
					// "SerieContainer" replies are parsed as seasons and open SerieDetailFragment;
					// any other type takes "_Id" from the first element and opens
					// AssetDetailFragment.
					if (assetDetail.getContentType().equals("SerieContainer")) {
						QuarkAsyncConnection connection = new QuarkAsyncConnection();
						connection.delegate = new QuarkConnectionResponse() {

							@Override
							public void QuarkConnectionFinish(String output) {

								// Parsing runs in the callback; view and fragment work is posted
								// to the handler.
								quarkSeasonViewList = JsonMethodsForQuark
										.parseSeasonJSON(output);

								handler.post(new Runnable() {

									@Override
									public void run() {

										// Screen name chosen from the fragment id: "Favorite"
										// gives "Favorilerim", "Search" gives "Arama",
										// "FilterResult" gives the title plus " Filtreleme",
										// others give the title, null gives empty. E.g. "Search"
										// ends up as "Arama Bölüm Detay".
										String gaTitle = "";
										if (IxreRelBLUApplication.getWhichFrag() != null) {
											if (IxreRelBLUApplication.getWhichFrag().equals("Favorite")) {
												gaTitle = "Favorilerim";
											} else {
												if (IxreRelBLUApplication.getWhichFrag().equals("Search")) {
													gaTitle = "Arama";
												} else {
													if (IxreRelBLUApplication.getWhichFrag().equals("FilterResult")) {
														gaTitle = IxreRelBLUApplication.getMyFragmentTitle() + " Filtreleme";
													} else {
														gaTitle = IxreRelBLUApplication.getMyFragmentTitle();
													}
												}
											}
										}
										// The screen name is set before the view hit is sent so
										// the hit is recorded under it.
										HomeActivity.easyTracker.set("&cd", gaTitle + " Bölüm Detay");
										HomeActivity.easyTracker.send(MapBuilder.createAppView().build());
										
										FragmentManager fm = HomeActivity.act.getFragmentManager();
										FragmentTransaction fragmentTransaction = fm.beginTransaction();
										SerieDetailFragment detailFragment = new SerieDetailFragment(quarkSeasonViewList);
										fragmentTransaction.replace(R.id.frame_container, detailFragment);
										// commitAllowingStateLoss lets the replace run even if the
										// activity saved state while the request was pending; that
										// transaction can then be lost on restore.
										fragmentTransaction.commitAllowingStateLoss();

									}// run
								}); // post
								Log.e("|||Serie", ""+ quarkSeasonViewList);

							}// QuarkConnectionFinish
						};// connection
						String urlEncoded = Uri.encode(assetDetail.getAssetDetailQuery(),
								IxreRelBLUApplication.ALLOWED_URI_CHARS);
						connection.execute(QuarkConfigurations.API_URL + urlEncoded);

					} // if (assetDetail.getContentType().equals("SerieContainer"))
					else {

						QuarkAsyncConnection connection = new QuarkAsyncConnection();
						connection.delegate = new QuarkConnectionResponse() {
							String assetQuarkId;

							@Override
							public void QuarkConnectionFinish(String output) {
								// Reset for each reply so an earlier id is not reused.
								assetQuarkId = null;
								// A null, empty or "[]" reply shows a dialog with error code 25091
								// appended and logs an analytics event tagged with the current
								// screen name; no fragment is opened.
								if (output == null || output.equals("[]")
										|| output.equals("")) {
									AlertDialog.Builder alertDialogBuilder;
									alertDialogBuilder = new AlertDialog.Builder(
											HomeActivity.act);
									// Placeholder; the real message is set on the created dialog
									// below.
									alertDialogBuilder.setMessage("");
									alertDialogBuilder.setCancelable(false);
									String text = HomeActivity.act.getResources()
											.getString(R.string.dialogButtonOK);
									alertDialogBuilder.setPositiveButton(text,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
												}
											}); // OK button add
									AlertDialog warningDialog = alertDialogBuilder
											.create();
									text = HomeActivity.act.getResources().getString(R.string.collectionCantGetChild);
									warningDialog
											.setMessage(ApplicationConfiguration.appendErrorCodeToMessage(HomeActivity.act, 25091L, text));
									HomeActivity.easyTracker.send(MapBuilder.createEvent("action_alert", "collectionCantGetChild 25091", "" + HomeActivity.easyTracker.get("&cd"), null).build());
									warningDialog.show();
								} else {
									// On JSONException the id stays null and the runnable below
									// still opens AssetDetailFragment with it.
									try {
										jsonArr = new JSONArray(output);
										json = jsonArr
												.getJSONObject(0);

										assetQuarkId = json
												.getString("_Id");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									handler.post(new Runnable() {

										@Override
										public void run() {
											String gaTitle = "";
											if (IxreRelBLUApplication.getWhichFrag() != null) {
												if (IxreRelBLUApplication.getWhichFrag().equals("Favorite")) {
													gaTitle = "Favorilerim";
												} else {
													if (IxreRelBLUApplication.getWhichFrag().equals("Search")) {
														gaTitle = "Arama";
													} else {
														if (IxreRelBLUApplication.getWhichFrag().equals("FilterResult")) {
															gaTitle = IxreRelBLUApplication.getMyFragmentTitle() + " Filtreleme";
														} else {
															gaTitle = IxreRelBLUApplication.getMyFragmentTitle();
														}
													}
												}
											}
											HomeActivity.easyTracker.set("&cd", gaTitle + " Detay");
											HomeActivity.easyTracker.send(MapBuilder.createAppView().build());
											FragmentManager fm = HomeActivity.act.getFragmentManager();
											FragmentTransaction fragmentTransaction = fm.beginTransaction();
											final AssetDetailFragment detailFragment;
											detailFragment = new AssetDetailFragment(
													assetQuarkId);
											fragmentTransaction.replace(
													R.id.frame_container,
													detailFragment);
											fragmentTransaction.commitAllowingStateLoss();
										}
									});
									Log.e("|||Movie", ""+ assetQuarkId);
								}

							}// QuarkConnectionFinish
						};
						String urlEncoded = Uri.encode(assetDetail.getAssetDetailQuery(),
								IxreRelBLUApplication.ALLOWED_URI_CHARS);
						connection.execute(QuarkConfigurations.API_URL + urlEncoded);

					}// else(if (!(assetDetail.getContentType().equals("SerieContainer"))))
				}
				// An asset that already carries its id needs no request; the detail fragment is
				// opened through the handler at once.
				if (assetDetail.getAssetQuarkId() != null) {
					final String assetQuarkId = assetDetail.getAssetQuarkId();
					handler.post(new Runnable() {
						@Override
						public void run() {
							String gaTitle = "";
							if (IxreRelBLUApplication.getWhichFrag() != null) {
								if (IxreRelBLUApplication.getWhichFrag()
										.equals("Favorite")) {
									gaTitle = "Favorilerim";
								} else {
									if (IxreRelBLUApplication.getWhichFrag()
											.equals("Search")) {
										gaTitle = "Arama";
									} else {
										if (IxreRelBLUApplication
												.getWhichFrag().equals(
														"FilterResult")) {
											gaTitle = IxreRelBLUApplication
													.getMyFragmentTitle()
													+ " Filtreleme";
										} else {
											gaTitle = IxreRelBLUApplication
													.getMyFragmentTitle();
										}
									}
								}
							}
							HomeActivity.easyTracker.set(
									"&cd",
									gaTitle + " Detay");
							HomeActivity.easyTracker.send(MapBuilder
									.createAppView().build());
							FragmentManager fm = HomeActivity.act.getFragmentManager();
							FragmentTransaction fragmentTransaction = fm
									.beginTransaction();
							final AssetDetailFragment detailFragment;
							detailFragment = new AssetDetailFragment(
									assetQuarkId);
							fragmentTransaction.replace(R.id.frame_container,
									detailFragment);

							fragmentTransaction.commitAllowingStateLoss();
						}
					});
					Log.e("|||SportEvent", assetQuarkId);
				}
				// Clears the origin flags after the request or navigation has been started.
				IxreRelBLUApplication.setFromSearchResult(false);
				IxreRelBLUApplication.setFromFilterResult(false);
				IxreRelBLUApplication.setFromFavoriteResult(false);
			} else {
				// A stored user record leads to the age selector, which is given the asset; with
				// no user the settings drawer opens at its login frame and a dialog explains.
				if (db.getUser() != null) {
					if(db.getUser().sessionId != null || db.getUser().sessionId != ""){
						HomeActivity.showAgeSelecter(HomeActivity.act, null, -1, assetDetail);
					}
				} else {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HomeActivity.act);
					alertDialogBuilder.setMessage("");
					alertDialogBuilder.setCancelable(false);
					String text = HomeActivity.act.getResources().getString(R.string.dialogButtonOK);
					alertDialogBuilder.setPositiveButton(text, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// positive button
						}
					});
					AlertDialog warningDialog = alertDialogBuilder.create();

					// Swaps the categories drawer for the settings drawer before showing the login
					// frame.
					HomeActivity.mDrawerLayout.closeDrawer(HomeActivity.mDrawerCategoriesList);
				    HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerSettingsList);
				    SettingsMenuItemAdapter.setLoginFrameOnView();
					
					text = ctx.getResources().getString(R.string.homepageContentFailedDueToPrivacy);
					warningDialog.setMessage(text);
					warningDialog.show();

				}

			}

		} else {

			// Paths outside "/yetiskin" skip the gate but follow the same series, asset and
			// direct-id flows.
			if (assetDetail.getAssetDetailQuery() != null) {
				if (assetDetail.getContentType().equals("SerieContainer")) {
					QuarkAsyncConnection connection = new QuarkAsyncConnection();
					connection.delegate = new QuarkConnectionResponse() {

						@Override
						public void QuarkConnectionFinish(String output) {

							quarkSeasonViewList = JsonMethodsForQuark
									.parseSeasonJSON(output);

							handler.post(new Runnable() {

								@Override
								public void run() {

									String gaTitle = "";
									if (IxreRelBLUApplication.getWhichFrag() != null) {
										if (IxreRelBLUApplication.getWhichFrag().equals("Favorite")) {
											gaTitle = "Favorilerim";
										} else {
											if (IxreRelBLUApplication.getWhichFrag().equals("Search")) {
												gaTitle = "Arama";
											} else {
												if (IxreRelBLUApplication.getWhichFrag().equals("FilterResult")) {
													gaTitle = IxreRelBLUApplication.getMyFragmentTitle() + " Filtreleme";
												} else {
													gaTitle = IxreRelBLUApplication.getMyFragmentTitle();
												}
											}
										}
									}
									HomeActivity.easyTracker.set("&cd", gaTitle + " Bölüm Detay");
									HomeActivity.easyTracker.send(MapBuilder.createAppView().build());
									
									FragmentManager fm = HomeActivity.act.getFragmentManager();
									FragmentTransaction fragmentTransaction = fm.beginTransaction();
									SerieDetailFragment detailFragment = new SerieDetailFragment(quarkSeasonViewList);
									fragmentTransaction.replace(R.id.frame_container, detailFragment);
									fragmentTransaction.commitAllowingStateLoss();

								}// run
							}); // post
							Log.e("|||Serie", "" + quarkSeasonViewList);

						}// QuarkConnectionFinish
					};// connection
					String urlEncoded = Uri.encode(assetDetail.getAssetDetailQuery(), IxreRelBLUApplication.ALLOWED_URI_CHARS);
					connection.execute(QuarkConfigurations.API_URL + urlEncoded);

				} // if (assetDetail.getContentType().equals("SerieContainer"))
				else {

					QuarkAsyncConnection connection = new QuarkAsyncConnection();
					connection.delegate = new QuarkConnectionResponse() {
						String assetQuarkId;

						@Override
						public void QuarkConnectionFinish(String output) {
							assetQuarkId = null;
							if (output == null || output.equals("[]")
									|| output.equals("")) {
								AlertDialog.Builder alertDialogBuilder;
								alertDialogBuilder = new AlertDialog.Builder(
										HomeActivity.act);
								alertDialogBuilder.setMessage("");
								alertDialogBuilder.setCancelable(false);
								String text = HomeActivity.act.getResources()
										.getString(R.string.dialogButtonOK);
								alertDialogBuilder.setPositiveButton(text,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
											}
										}); // OK button add
								AlertDialog warningDialog = alertDialogBuilder
										.create();
								text = HomeActivity.act.getResources().getString(R.string.collectionCantGetChild);
								warningDialog
										.setMessage(ApplicationConfiguration.appendErrorCodeToMessage(HomeActivity.act, 25091L, text));
								// The event label reads the tracker's current screen name,
								// whatever was last set.
								HomeActivity.easyTracker.send(MapBuilder.createEvent("action_alert", "collectionCantGetChild 25091", "" + HomeActivity.easyTracker.get("&cd"), null).build());
								warningDialog.show();
							} else {
								try {
									jsonArr = new JSONArray(output);
									json = jsonArr
											.getJSONObject(0);

									assetQuarkId = json
											.getString("_Id");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								handler.post(new Runnable() {

									@Override
									public void run() {
										String gaTitle = "";
										if (IxreRelBLUApplication.getWhichFrag() != null) {
											if (IxreRelBLUApplication.getWhichFrag().equals("Favorite")) {
												gaTitle = "Favorilerim";
											} else {
												if (IxreRelBLUApplication.getWhichFrag().equals("Search")) {
													gaTitle = "Arama";
												} else {
													if (IxreRelBLUApplication.getWhichFrag().equals("FilterResult")) {
														gaTitle = IxreRelBLUApplication.getMyFragmentTitle() + " Filtreleme";
													} else {
														gaTitle = IxreRelBLUApplication.getMyFragmentTitle();
													}
												}
											}
										}
										HomeActivity.easyTracker.set("&cd", gaTitle + " Detay");
										HomeActivity.easyTracker.send(MapBuilder.createAppView().build());
										FragmentManager fm = HomeActivity.act.getFragmentManager();
										FragmentTransaction fragmentTransaction = fm.beginTransaction();
										final AssetDetailFragment detailFragment;
										detailFragment = new AssetDetailFragment(
												assetQuarkId);
										fragmentTransaction.replace(
												R.id.frame_container,
												detailFragment);
										fragmentTransaction.commitAllowingStateLoss();
									}
								});
								Log.e("|||Movie", ""+ assetQuarkId);
							}

						}// QuarkConnectionFinish
					};

					String urlEncoded = Uri.encode(assetDetail.getAssetDetailQuery(), IxreRelBLUApplication.ALLOWED_URI_CHARS);
					connection.execute(QuarkConfigurations.API_URL + urlEncoded);

				}// else(if (!(assetDetail.getContentType().equals("SerieContainer"))))
			} if (assetDetail.getAssetQuarkId() != null) {
				final String assetQuarkId = assetDetail.getAssetQuarkId();
				handler.post(new Runnable() {
					@Override
					public void run() {
						String gaTitle = "";
						if (IxreRelBLUApplication.getWhichFrag() != null) {
							if (IxreRelBLUApplication.getWhichFrag().equals("Favorite")) {
								gaTitle = "Favorilerim";
							} else {
								if (IxreRelBLUApplication.getWhichFrag().equals("Search")) {
									gaTitle = "Arama";
								} else {
									if (IxreRelBLUApplication.getWhichFrag().equals("FilterResult")) {
										gaTitle = IxreRelBLUApplication.getMyFragmentTitle()+ " Filtreleme";
									} else {
										gaTitle = IxreRelBLUApplication.getMyFragmentTitle();
									}
								}
							}
						}
						HomeActivity.easyTracker.set("&cd", gaTitle + " Detay");
						HomeActivity.easyTracker.send(MapBuilder.createAppView().build());
						FragmentManager fm = HomeActivity.act.getFragmentManager();
						FragmentTransaction fragmentTransaction = fm.beginTransaction();
						final AssetDetailFragment detailFragment;
						detailFragment = new AssetDetailFragment(assetQuarkId);
						fragmentTransaction.replace(R.id.frame_container, detailFragment);

						fragmentTransaction.commitAllowingStateLoss();
					}
				});
				Log.e("|||SportEvent", assetQuarkId);
			}
			// Cleared here too, so every path through this branch resets the origin flags.
			IxreRelBLUApplication.setFromSearchResult(false);
			IxreRelBLUApplication.setFromFilterResult(false);
			IxreRelBLUApplication.setFromFavoriteResult(false);
		}
	}

	/**
	 * Handles the contents reply started in onCreateView, filling the promo pager and starting the
	 * row requests.
	 */
	@Override
	public void QuarkConnectionFinish(final String output) {

		// The filter button is made visible only while a fragment id is registered.
		if (IxreRelBLUApplication.getWhichFrag() != null
				&& !IxreRelBLUApplication.getWhichFrag().equals(0)) {
			HomeActivity.buttonFilter.setVisibility(View.VISIBLE);

		}

		// A null parse result leaves the pager and rows empty.
		colletionArr = JsonMethodsForQuark.parseMainPagesJSON(output);
		if (colletionArr != null) {
			// E.g. five parsed collections give one promo and four rows.
			promoCollection = colletionArr.get(0);

			categoryCollectionsArr = new ArrayList<QuarkCollection>(
					colletionArr.subList(1, colletionArr.size()));
			addCollection(categoryCollectionsArr);

			final ArrayList<QuarkAssetView> promoList = 
					JsonMethodsForQuark.parsePromoViewJSON(promoCollection.getQueryHashMapResultList());

			adapterTest = new PromoAdapter(ctx, promoList);
			viewPager.setAdapter(adapterTest);

			// Keeps every promo page alive off screen, so swiping never rebuilds a page.
			viewPager.setOffscreenPageLimit(adapterTest.getCount());
			viewPager.setPageMargin(5);
	        // Turning off clipping lets neighbouring pages show beside the current one, using the
	        // 5 px page margin.
	        viewPager.setClipChildren(false);
			
			titleIndicator.setViewPager(viewPager);

			// Stops parents from taking pager drags; returning false lets the pager itself still
			// handle them.
			viewPager.setOnTouchListener(new View.OnTouchListener() {
			 @Override 
			 public boolean onTouch(View v, MotionEvent event) {
			 viewPager.requestDisallowInterceptTouchEvent(true);
			 return false; }
			 });
			
			promoLeftGesture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Left arrow wraps: from page 0 it jumps to the last page, e.g. 0 goes to 3
					// with four promos.
					if( viewPager.getCurrentItem() == 0) {
						viewPager.setCurrentItem( promoList.size() - 1, true);
					}else {
						viewPager.setCurrentItem(viewPager.getCurrentItem()-1, true);
					}
				}
			});
			
			promoRightGesture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Right arrow wraps: from the last page it returns to 0, e.g. 3 goes to 0 with
					// four promos.
					if( viewPager.getCurrentItem() + 1 == promoList.size()) {
						viewPager.setCurrentItem(0, true);
					}else {
						viewPager.setCurrentItem(viewPager.getCurrentItem()+1, true);
					}
				}
			});
			
		}

	}

}
