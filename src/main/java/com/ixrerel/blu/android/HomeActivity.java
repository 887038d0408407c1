/*
 * Hosts the main screen: a drawer layout with a categories list on the left and a settings list on
 * the right, an action bar with logo, title, search and filter buttons, and a frame where content
 * fragments are swapped in. onCreate stores the views in static fields and starts an asynchronous
 * menu request. When QuarkConnectionFinish receives the reply, it parses the reply into
 * categoriesMenuItems and opens a menu position through displayViewLeft. displayViewLeft maps the
 * chosen item's target id to a fragment. For the adult category it instead runs a birth-date
 * dialog and then a server password check before the fragment is shown. The static fields let
 * fragments and the static helpers reach the views of the most recently created activity, so they
 * hold values only after onCreate has run.
 */
package com.ixrerel.blu.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import androidx.drawerlayout.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrerel.blu.android.adapters.CategoriesMenuItemAdapter;
import com.ixrerel.blu.android.adapters.SettingsMenuItemAdapter;
import com.ixrerel.blu.android.applications.IxreRelBLUApplication;
import com.ixrerel.blu.android.db.MyDbSQLite;
import com.ixrerel.blu.android.fragments.EPGFragment;
import com.ixrerel.blu.android.fragments.FilterFragment;
import com.ixrerel.blu.android.fragments.HomePagesFragment;
import com.ixrerel.blu.android.fragments.LiveTvChannelFragment;
import com.ixrerel.blu.android.fragments.SearchFragment;
import com.ixrerel.blu.android.models.CategoriesMenuItem;
import com.ixrerel.blu.android.models.QuarkAssetView;
import com.ixrerel.blu.android.models.QuarkCollection;
import com.ixrerel.blu.android.models.User;
import com.ixrerel.blu.android.utils.JsonMethodsForQuark;
import com.ixrerel.blu.android.utils.OnBackPressedListener;
import com.ixrerel.blu.android.utils.QuarkAsyncConnection;
import com.ixrerel.blu.android.utils.QuarkConfigurations;
import com.ixrerel.blu.android.utils.QuarkConnectionResponse;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.syrelio.androidutil.MemoryMonitor;
import com.syrelio.ott.ApplicationConfiguration;
import com.syrelio.ott.LoginProfile;
import com.syrelio.ott.OTTProxyObject;
import com.syrelio.ott.OTTProxyObjectListener;

import java.util.ArrayList;
import java.util.Calendar;

public class HomeActivity extends Activity implements QuarkConnectionResponse {

	/**
	 * Created in onCreate on the UI thread, so runnables posted by displayViewLeft run there.
	 */
	private static Handler handler;
	public static RelativeLayout bar;
	public static FrameLayout mainView;
	public static DrawerLayout mDrawerLayout;
	public static Context ctx;
	/**
	 * Last created instance; used as the owner for dialogs built in static methods, since ctx
	 * holds the application context.
	 */
	public static HomeActivity act;
	private User profile;
	static AlertDialog datePickerDialog;
	private static AlertDialog passwordPickerDialog;
	public static ArrayList<QuarkCollection> collectionList;
	public static FragmentManager fm;
	private static MyDbSQLite db;
	private static Fragment fragment;
	private static SettingsMenuItemAdapter settingsMenuItemAdapter;
	private boolean isLogined = false;
	public static ListView mDrawerCategoriesList, mDrawerSettingsList;
	private float drawerWidthLeft, drawerWidthRight;
	private Bundle savedInstanceState;
	public static int height, width;
	public static TextView fragmentTitle;
	public static Button buttonCategoriesMenu, buttonSettingsMenu, buttonSearch, buttonFilter;
	public static ImageView logo;
	private int actionBarHeight;
	/**
	 * categoryMainPath is passed with categoryGenreList to FilterFragment when the filter button
	 * is pressed.
	 */
	public static String categoryMainPath, contentTypeForCategory, searchedText = null;
	public static ArrayList<String> categoryGenreList;
	public static ArrayList<CategoriesMenuItem> categoriesMenuItems;
	public static CategoriesMenuItemAdapter categoriesMenuAdapter;
	/**
	 * Receives the back press whenever onBackPressed does not handle the exit case itself, so it
	 * must be set before such a press.
	 */
	protected OnBackPressedListener onBackPressedListener;
	// verifyPasswordProfile, is used for password challenge.
	// verifyAge18Claim, holds last age dialog submission at the date dialog listener. 
	private static LoginProfile verifyPasswordProfile = null;
	static boolean verifyAge18Claim;
	/**
	 * Result dialog for the password check, recreated on every showPasswordVerification call; the
	 * local dialogs of the same name in displayViewLeft and showAgeSelecter are separate objects.
	 */
	private static AlertDialog warningDialog = null;
	/**
	 * Set by a first back press on the home screen and cleared 2000 ms later; a second press while
	 * it is set exits.
	 */
	boolean doubleBackToExitPressedOnce = false;
	public static ProgressBar quarkLoadingProgressBar;
	/**
	 * Logo size in pixels, computed in onCreate and applied by setLogoTitleChangeForRotate.
	 */
	private static int imvHeight, imvWidth;
	public static EasyTracker easyTracker = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.savedInstanceState = savedInstanceState;
		setContentView(R.layout.activity_main);

		// GooleAnalytics initial.
		GoogleAnalytics.getInstance(this).getTracker(getResources().getString(R.string.ga_trackingId));
		easyTracker = EasyTracker.getInstance(this);

		QuarkAsyncConnection quarkAsyncCon = new QuarkAsyncConnection();
		// The delegate makes QuarkConnectionFinish receive the menu response.
		quarkAsyncCon.delegate = this;
		
		// Log heap memory usage.
		MemoryMonitor.logHeapMemory();
		
		// A value of -1 means the starting intent asked for no particular menu position.
		int whichPositionOnMenu = getIntent().getIntExtra("whichPositionOnMenu", -1);

		ctx = this.getApplicationContext();
		act = this;
		fm = this.getFragmentManager();
		handler = new Handler();
		db = new MyDbSQLite(ctx);
		// Null when no user is stored; isLogined then stays false.
		profile = db.getUser();

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Raw display size in pixels, used below to pick the shorter side for the drawer widths.
		height = metrics.heightPixels;
		width = metrics.widthPixels;
		
		quarkLoadingProgressBar = (ProgressBar) findViewById(R.id.quarkLoadingProgressBar);
		// Tints the spinner by multiplying its drawable with a color resource.
		quarkLoadingProgressBar.getIndeterminateDrawable().setColorFilter(ctx.getResources().getColor(R.color.epg_cell_catchup_color), PorterDuff.Mode.MULTIPLY);

		mainView = (FrameLayout) findViewById(R.id.activity_bar_area);
		bar = (RelativeLayout) findViewById(R.id.action_bar);
		buttonCategoriesMenu = (Button) findViewById(R.id.buttonLeftMenu);
		buttonSettingsMenu = (Button) findViewById(R.id.buttonRightMenu);
		buttonSearch = (Button) findViewById(R.id.buttonSearchFilter);
		buttonFilter = (Button) findViewById(R.id.buttonFilter);
		logo = (ImageView) findViewById(R.id.iv_logo);
		fragmentTitle = (TextView) findViewById(R.id.tw_title);

		// Logo size is derived from the action bar height.
		TypedValue tv = new TypedValue();
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
		}
		// Example: an action bar of 112 px gives imvHeight 112 - 28 = 84 and imvWidth (int)(84 *
		// 2.043) = 171.
		imvHeight = actionBarHeight - (int) (actionBarHeight * 0.25);
		imvWidth = (int) (imvHeight * 2.043);
		Log.e("actH", "" + actionBarHeight);
		Log.e("lh", "" + imvHeight);
		Log.e("lw", "" + imvWidth);

		// Filter button visibility depends on the current menu position.
		if (IxreRelBLUApplication.getMenuPosition() > 2) {
			// Position exactly 2 matches neither test, so the button keeps the visibility set in
			// the layout.
			buttonFilter.setVisibility(View.VISIBLE);
		}
		if (IxreRelBLUApplication.getMenuPosition() < 2) {
			buttonFilter.setVisibility(View.INVISIBLE);
		}

		buttonCategoriesMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If this drawer reports closed, the settings drawer is first closed when it is
				// open, and then this one is opened, so only one drawer is out at a time.
				if (mDrawerLayout.isDrawerOpen(mDrawerCategoriesList)) {
					mDrawerLayout.closeDrawer(mDrawerCategoriesList);
				}
				if (!mDrawerLayout.isDrawerOpen(mDrawerCategoriesList)) {
					if (mDrawerLayout.isDrawerOpen(mDrawerSettingsList)) {
						mDrawerLayout.closeDrawer(mDrawerSettingsList);
						mDrawerLayout.openDrawer(mDrawerCategoriesList);
					} else {
						mDrawerLayout.openDrawer(mDrawerCategoriesList);
					}
				}
			}
		});

		buttonSettingsMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirror of the categories button with the two drawers swapped.
				if (mDrawerLayout.isDrawerOpen(mDrawerSettingsList)) {
					mDrawerLayout.closeDrawer(mDrawerSettingsList);
				}
				if (!mDrawerLayout.isDrawerOpen(mDrawerSettingsList)) {
					if (mDrawerLayout.isDrawerOpen(mDrawerCategoriesList)) {
						mDrawerLayout.closeDrawer(mDrawerCategoriesList);
						mDrawerLayout.openDrawer(mDrawerSettingsList);
					} else {
						mDrawerLayout.openDrawer(mDrawerSettingsList);
					}
				}
			}
		});

		buttonSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both drawers are closed before the search fragment replaces the frame content.
				if (mDrawerLayout.isDrawerOpen(mDrawerSettingsList)) {
					mDrawerLayout.closeDrawer(mDrawerSettingsList);
				}
				if (mDrawerLayout.isDrawerOpen(mDrawerCategoriesList)) {
					mDrawerLayout.closeDrawer(mDrawerCategoriesList);
				}
				SearchFragment result = new SearchFragment();
				FragmentManager fragmentManager = getFragmentManager();
				fragmentManager.beginTransaction().replace(R.id.frame_container, result).commit();
			}
		});
		
		buttonFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDrawerLayout.isDrawerOpen(mDrawerSettingsList)) {
					mDrawerLayout.closeDrawer(mDrawerSettingsList);
				}
				if (mDrawerLayout.isDrawerOpen(mDrawerCategoriesList)) {
					mDrawerLayout.closeDrawer(mDrawerCategoriesList);
				}
				
				// The filter fragment receives the category path and genre list that the static
				// fields hold at click time.
				FilterFragment filter = new FilterFragment(categoryMainPath, categoryGenreList);
				FragmentManager fragmentManager = getFragmentManager();
				fragmentManager.beginTransaction().replace(R.id.frame_container, filter).commit();
			}
		});

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerCategoriesList = (ListView) findViewById(R.id.list_slidermenu_left);
		mDrawerSettingsList = (ListView) findViewById(R.id.list_slidermenu_right);

		// Drawer width fractions come from string resources and are multiplied by the shorter
		// screen side. For example, 1080 x 1920 with a fraction of 0.8 gives 864 px. On a square
		// screen neither branch runs and the layout widths stay as they are.
		drawerWidthLeft = Float.parseFloat(ctx.getResources().getString(R.string.drawerWidthLeft));
		drawerWidthRight = Float.parseFloat(ctx.getResources().getString(R.string.drawerWidthRight));
		if (width > height) {
			mDrawerCategoriesList.getLayoutParams().width = (int) (height * drawerWidthLeft);
			mDrawerSettingsList.getLayoutParams().width = (int) (height * drawerWidthRight);
		}
		if (width < height) {
			mDrawerCategoriesList.getLayoutParams().width = (int) (width * drawerWidthLeft);
			mDrawerSettingsList.getLayoutParams().width = (int) (width * drawerWidthRight);
		}

		// Reuse already loaded menu items until the menu comes from server.
		if (categoriesMenuItems != null) {
			// Items kept in the static list from an earlier instance fill the drawer at once, and
			// QuarkConnectionFinish does not parse the menu again while the list is set.
			categoriesMenuAdapter = new CategoriesMenuItemAdapter(getApplicationContext(), categoriesMenuItems);
			mDrawerCategoriesList.setAdapter(categoriesMenuAdapter);
		}

		// Request the menu contents for the categories slider menu.
		quarkAsyncCon.execute(QuarkConfigurations.API_URL + QuarkConfigurations.SUPER_CONTENTS_URL + "54609485f5ac760d78f88f62" + "?"
				+ QuarkConfigurations.FORMAT);
		
		// Set up the menus according to the login state.
		mDrawerCategoriesList.setOnItemClickListener(new SlideMenuClickListenerLeft());
		// Logged in means a stored user with a non-null session id; the settings adapter builds
		// its items from this flag.
		if (profile != null) {
			if (profile.sessionId == null) {
				isLogined = false;
			}
			if (profile.sessionId != null) {
				isLogined = true;
			}
		}
		settingsMenuItemAdapter = new SettingsMenuItemAdapter(getApplicationContext(), isLogined);
		mDrawerSettingsList.setAdapter(settingsMenuItemAdapter);

		// Keyboard is closed when a drawer is opened and reseted login frames.
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int arg0) {
			}

			@Override
			public void onDrawerSlide(View arg0, float arg1) {
			}

			@Override
			public void onDrawerOpened(View arg0) {
				// Any drawer opening or closing hides the soft keyboard of the window that holds
				// that drawer.
				hideKeyboard(ctx, arg0);

				// EasyTracker.
				if (arg0.equals(mDrawerSettingsList)) {
					// A screen view is recorded only when the settings drawer opens with no stored
					// user.
					if (db.getUser() == null) {
						easyTracker.set(Fields.SCREEN_NAME, "Login Ekranı");
						easyTracker.send(MapBuilder.createAppView().build());
					}
				}
			}

			@Override
			public void onDrawerClosed(View arg0) {
				hideKeyboard(ctx, arg0);
				if (arg0 == mDrawerSettingsList) {
					SettingsMenuItemAdapter.setLoginFrameOnView();
				}
			}
		});

		// In case of a orientation change on any fragment, savedInstanceState is called and we don't need to call displayViewLeft again.
		if (savedInstanceState == null) {
			// Opens a specific menu position when requested by the starting intent.
			if (whichPositionOnMenu != -1) {
				// On a fresh start a requested position is opened here if the menu is already
				// known. QuarkConnectionFinish opens that position again, or position 0, once the
				// reply arrives.
				displayViewLeft(whichPositionOnMenu);
			}
		}

		// In case of an orientation change on any fragment, we need title and logo type.
		setLogoTitleChangeForRotate(IxreRelBLUApplication.getMenuPosition());

	}

	/**
	 * Routes taps in the categories drawer to displayViewLeft with the index of the tapped row.
	 */
	private class SlideMenuClickListenerLeft implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			displayViewLeft(position);
		}
	}

	/**
	 * Picks the fragment for a categories menu index by comparing the item's target id with ids
	 * read from the shared ApplicationConfiguration, then posts the swap. position must be a valid
	 * index into categoriesMenuItems; when the list is null nothing happens.
	 */
	public static void displayViewLeft(final int position) {

		if (categoriesMenuItems != null) {
			ApplicationConfiguration cfg = ApplicationConfiguration.getSharedConfiguration();
			// Reset so that a fragment left from an earlier call is not shown again when no case
			// sets a new one.
			fragment = null;

			// Live and EPG ids map to their own fragments; any other id falls through to the block
			// below.
			if (categoriesMenuItems.get(position).getTargetId().equals(cfg.getValueForField("quark_canli_id"))) {
				fragment = new LiveTvChannelFragment();
			}
			if (categoriesMenuItems.get(position).getTargetId().equals(cfg.getValueForField("quark_epg_id"))) {
				fragment = new EPGFragment();
			}
			if ((!categoriesMenuItems.get(position).getTargetId().equals(cfg.getValueForField("quark_epg_id"))) && (!categoriesMenuItems.get(position).getTargetId().equals(cfg.getValueForField("quark_canli_id")))) {
				// The home page id hides the filter button and records its own screen name.
				if (categoriesMenuItems.get(position).getTargetId().equals(cfg.getValueForField("quark_anasayfa_id"))) {
					buttonFilter.setVisibility(View.INVISIBLE);
					// EasyTracker.
					easyTracker.set(Fields.SCREEN_NAME, "Anasayfa");
					easyTracker.send(MapBuilder.createAppView().build());
				}
				buttonSearch.setVisibility(View.VISIBLE);

				if (categoriesMenuItems.get(position).getTargetId().equals(cfg.getValueForField("quark_yetiskin_id"))) {
					// When the current title is already this category, the checks are skipped and
					// the fragment is built directly. Otherwise a user with a non-empty session
					// gets the age dialog while fragment stays null. The swap below is then
					// skipped, and showPasswordVerification performs it later.
					if (IxreRelBLUApplication.getMyFragmentTitle().equals("Yetişkin")) {
						Log.e("Oldu", "Bu İs");
						QuarkConfigurations.setTARGET_ID(categoriesMenuItems.get(position).getTargetId());
						fragment = new HomePagesFragment(categoriesMenuItems.get(position).getTargetId());
						setLogoTitleChangeForRotate(position);
					} else if (db.getUser() != null) {
						if (db.getUser().sessionId != null && !db.getUser().sessionId.equals("")) {
							showAgeSelecter(ctx, categoriesMenuItems.get(position).getTargetId(), position, null);
						}
					}
					else {
						// Without a stored user, a dialog says the content needs a login, and the
						// settings drawer is opened on its login frame.
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(act);
						alertDialog.setMessage("");
						alertDialog.setCancelable(false);
						String ok = act.getResources().getString(R.string.dialogButtonOK);
						alertDialog.setPositiveButton(ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
							}
						});
						AlertDialog warningDialog = alertDialog.create();
						mDrawerLayout.closeDrawer(mDrawerCategoriesList);
						mDrawerLayout.openDrawer(mDrawerSettingsList);
						SettingsMenuItemAdapter.setLoginFrameOnView();
						String message = ctx.getResources().getString(R.string.homepageContentFailedDueToPrivacy);
						warningDialog.setMessage(message);
						warningDialog.show();
					}
				} else {
					// Any other category shows the filter button, records a screen name built from
					// the item title and sets the target id before the fragment is built.
					if (!categoriesMenuItems.get(position).getTargetId().equals(cfg.getValueForField("quark_anasayfa_id"))) {
						buttonFilter.setVisibility(View.VISIBLE);
						// EasyTracker.
						easyTracker.set(Fields.SCREEN_NAME, categoriesMenuItems.get(position).getTitle() + " Anasayfa");
						easyTracker.send(MapBuilder.createAppView().build());
					}

					QuarkConfigurations.setTARGET_ID(categoriesMenuItems.get(position).getTargetId());
					fragment = new HomePagesFragment(categoriesMenuItems.get(position).getTargetId());
				}

			}
			if (fragment != null) {
				// Posting to the handler runs the swap on the UI thread after the current call
				// returns. The runnable reads the static fragment field when it runs, not when it
				// is posted.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The menu position is stored before the title update so the two agree.
						// commitAllowingStateLoss lets the swap go ahead even after the activity
						// state has been saved.
						IxreRelBLUApplication.setMenuPosition(position);
						setLogoTitleChangeForRotate(position);
						FragmentTransaction fragmentTransaction = fm.beginTransaction();
						fragmentTransaction.replace(R.id.frame_container, fragment);
						fragmentTransaction.commitAllowingStateLoss();

						// Marks the row as checked, scrolls to it and closes the drawer.
						mDrawerCategoriesList.setItemChecked(position, true);
						mDrawerCategoriesList.setSelection(position);
						mDrawerLayout.closeDrawer(mDrawerCategoriesList);
					}
				});
			} else {
				Log.e("MainActivity", "Error in creating fragment");
			}
		}

	}

	// Geri tuşu işlemleri için.
	public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
		this.onBackPressedListener = onBackPressedListener;
	}

	@Override
	public void onBackPressed() {
		// When no current fragment id is set, back presses are ignored.
		if (IxreRelBLUApplication.getWhichFrag() != null) {
			// Geri tuşu Anasekmenin çalışması için.
			if (IxreRelBLUApplication.getWhichFrag().equals(0) && IxreRelBLUApplication.getMenuPosition() == 0) {
				// On the home tab a first press only arms the flag and shows a toast. A second
				// press within 2000 ms finishes the activity and ends the process.
				if (doubleBackToExitPressedOnce) {
					finish();
					System.exit(0);
				}
				this.doubleBackToExitPressedOnce = true;
				Toast.makeText(this, "Çıkmak için Geri tuşuna tekrar basın...", Toast.LENGTH_SHORT).show();
				// A new Handler on the UI thread clears the flag after 2000 ms.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						doubleBackToExitPressedOnce = false;
					}
				}, 2000);
			} else {
				// Every other screen handles back through the registered listener.
				onBackPressedListener.doBack();
			}
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// Reports the resume to IxreRelBLUApplication; onPause reports the matching pause.
		IxreRelBLUApplication.activityResumed();
	}

	@Override
	public void onPause() {
		super.onPause();
		IxreRelBLUApplication.activityPaused();
	}

	/**
	 * Replaces the shared menu list and builds a fresh adapter, so later displayViewLeft calls
	 * index the new items. The drawer list must already exist, so onCreate must have run.
	 */
	public static void refreshLeftDrawer(Context context, ArrayList<CategoriesMenuItem> categoriesMenuItemsBackground) {
		categoriesMenuItems = categoriesMenuItemsBackground;
		categoriesMenuAdapter = new CategoriesMenuItemAdapter(context, categoriesMenuItems);
		mDrawerCategoriesList.setAdapter(categoriesMenuAdapter);
		categoriesMenuAdapter.notifyDataSetChanged();
	}

	/**
	 * Hides the soft keyboard for the window that holds v.
	 */
	public static void hideKeyboard(Context ct, View v) {
		InputMethodManager imm = (InputMethodManager) ct.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * Toggles the soft keyboard with SHOW_FORCED using the application window token of v; if the
	 * keyboard is already shown, the toggle hides it.
	 */
	public static void openKeyboard(Context ct, View v) {
		InputMethodManager imm = (InputMethodManager) ct.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.toggleSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
	}

	/**
	 * Scales by horizontal dpi over the 160 baseline rather than by density. For example, xdpi 320
	 * turns 10 dp into 20 px.
	 */
	@SuppressWarnings("unused")
	public static int dpToPx(Context ct, int dp) {
		DisplayMetrics displayMetrics = ct.getResources().getDisplayMetrics();
		int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}

	/**
	 * Inverse of dpToPx: 20 px at xdpi 320 gives 10 dp after rounding.
	 */
	@SuppressWarnings("unused")
	public static int pxToDp(Context ct, int px) {
		DisplayMetrics displayMetrics = ct.getResources().getDisplayMetrics();
		int dp = Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return dp;
	}

	/**
	 * getDimension yields pixels, and dividing by density converts back to dp with truncation. For
	 * example, 24.75 px at density 1.5 gives 16.
	 */
	public static int dpFromDimen(Context ct, int resource) {
		return (int) ((ct.getResources().getDimension(resource)) / ct.getResources().getDisplayMetrics().density);
	}

	/**
	 * Handles the menu response. It parses the response only while no menu is held, so a list kept
	 * from an earlier instance is not replaced. On a fresh start it then opens the requested
	 * position, or 0 when none was given.
	 */
	@Override
	public void QuarkConnectionFinish(String result) {
		// Fill the categories slider menu with the received menu.
		if (categoriesMenuItems == null) {
			categoriesMenuItems = new ArrayList<CategoriesMenuItem>();
			categoriesMenuItems = JsonMethodsForQuark.parseMenuJSON(result);
			categoriesMenuAdapter = new CategoriesMenuItemAdapter(getApplicationContext(), categoriesMenuItems);
			mDrawerCategoriesList.setAdapter(categoriesMenuAdapter);
		}
		if (savedInstanceState == null) {
			int whichPositionOnMenu = getIntent().getIntExtra("whichPositionOnMenu", -1);
			HomeActivity.displayViewLeft(whichPositionOnMenu != -1 ? whichPositionOnMenu : 0);
		}
	}

	/**
	 * Asks for a birth date before adult content is shown. A claimed age of 18 or more moves on to
	 * showPasswordVerification with the same arguments; a lower age shows a refusal. The picker
	 * starts ten years before the current year, on the first day of the first month.
	 */
	public static void showAgeSelecter(final Context context, final String targetId, final int position, final QuarkAssetView qav) {

		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(act);
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final View dateDialogView = li.inflate(R.layout.dialog_date, null);
		alertDialog.setView(dateDialogView);
		alertDialog.setMessage(context.getResources().getString(R.string.verifyAge18ChallengeWelcome1));

		final DatePicker dateSpinner = (DatePicker) dateDialogView.findViewById(R.id.dateDialogPicker);
		// Only the spinners are shown, without the calendar view.
		dateSpinner.setCalendarViewShown(false);
		dateSpinner.updateDate(Calendar.getInstance().get(Calendar.YEAR) - 10, 0, 1);

		final String ok = context.getResources().getString(R.string.dialogButtonOK);
		alertDialog.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Age is the year difference, reduced by one unless this year's birthday has been
				// reached. Both Calendar.MONTH and DatePicker count months from 0. Example: a
				// picked year 18 before now with month index 5, while the current month index is
				// 3, gives 18 - 1 = 17, which fails.
				Calendar now = Calendar.getInstance();
				now.setTimeInMillis(System.currentTimeMillis());
				long age = now.get(Calendar.YEAR) - dateSpinner.getYear();
				if (!(now.get(Calendar.MONTH) > dateSpinner.getMonth() || (now.get(Calendar.MONTH) == dateSpinner.getMonth() && now.get(Calendar.DAY_OF_MONTH) >= dateSpinner.getDayOfMonth()))) {
					age--;
				}
				verifyAge18Claim = (age >= 18);
				if (verifyAge18Claim) {

					showPasswordVerification(ctx, targetId, position, qav);
				} else {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(act);
					alertDialog.setMessage("");
					alertDialog.setCancelable(false);
					String ok = act.getResources().getString(R.string.dialogButtonOK);
					alertDialog.setPositiveButton(ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {

						}
					});
					AlertDialog warningDialog = alertDialog.create();
					// The refusal closes the categories drawer and records the failed check before
					// the dialog is shown.
					mDrawerLayout.closeDrawer(mDrawerCategoriesList);
					String message = ctx.getResources().getString(R.string.verifyAge18ChallengeFailed);
					// EasyTracker.
					easyTracker.send(MapBuilder.createEvent("action_alert", "verifyAge18ChallengeFailed", "" + easyTracker.get(Fields.SCREEN_NAME), null).build());
					warningDialog.setMessage(message);
					warningDialog.show();

				}

				// datePickerDialog is assigned below before show, so it is set by the time OK can
				// be pressed.
				datePickerDialog.dismiss();
			}
		});

		String cancel = context.getResources().getString(R.string.dialogButtonCancel);
		alertDialog.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Cancel only closes the drawer, and no fragment is opened.
				mDrawerLayout.closeDrawer(mDrawerCategoriesList);
			}
		});

		datePickerDialog = alertDialog.create();

		// EasyTracker.
		easyTracker.send(MapBuilder.createEvent("action_alert", "verifyAge18ChallengeWelcome", "" + easyTracker.get(Fields.SCREEN_NAME), null).build());
		datePickerDialog.show();

	}

	/**
	 * Asks for the account password and checks it through a LoginProfile verification request that
	 * carries the stored session id. On success it opens the adult category at position with
	 * targetId. When targetId is null and position is -1, it instead opens the details of qav as a
	 * favorite.
	 */
	public static void showPasswordVerification(final Context context, final String targetId, final int position, final QuarkAssetView qav) {
		// Create simple Dialog to ask for password before to show adult content.
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(act);
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Warning dialog for the verification result.
		alertDialog.setMessage("");
		alertDialog.setCancelable(false);
		String ok = act.getResources().getString(R.string.dialogButtonOK);
		alertDialog.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		// The builder is used twice. It is first set up and created as warningDialog, which has no
		// input view. It is then given the password view, message and buttons for
		// passwordPickerDialog. Moving setView above this create would put the password field into
		// the warning dialog as well.
		warningDialog = alertDialog.create();

		// Do when verifyPassword request is done or fails.
		final OTTProxyObjectListener mOTTListener = new OTTProxyObjectListener() {
			@Override
			public void onObjectLoaded(OTTProxyObject source) {
				// The password dialog is dismissed for any loaded source, but only the latest
				// verifyPasswordProfile drives the result.
				passwordPickerDialog.dismiss();
				if (source == verifyPasswordProfile) {
					// A wrong password is told apart from other login failures, and each case gets
					// its own message and analytics event.
					if (verifyPasswordProfile.hasLoginFailedDueToPassword()) {
						String message = context.getResources().getString(R.string.registerOverlayFailedDueToMismatchedPasswords);
						warningDialog.setMessage(message);
						// EasyTracker.
						easyTracker.send(MapBuilder.createEvent("action_alert", "verifyPasswordChallengeFailed", "" + easyTracker.get(Fields.SCREEN_NAME), null).build());
						warningDialog.show();
					} else if (verifyPasswordProfile.hasLoginFailed()) {
						String message = context.getResources().getString(R.string.loginOverlayFailed);
						warningDialog.setMessage(message);
						// EasyTracker.
						easyTracker.send(MapBuilder.createEvent("action_alert", "OverlayFailed", "" + easyTracker.get(Fields.SCREEN_NAME), null).build());
						warningDialog.show();
					} else {
						// Let adult content to come.
						if (targetId == null && position == -1) {
							// The favorite path sets the title and the origin flag, so
							// setDetailTitleFromOthers can show the favorite detail title.
							IxreRelBLUApplication.setMyFragmentTitle("Favori");
							HomePagesFragment.createQuarkAssetDetailRequest(qav);
							IxreRelBLUApplication.setFromFavoriteResult(true);
						} else {
							// Mirrors the swap in displayViewLeft, and also shows the filter
							// button and sets the title text from the menu item.
							QuarkConfigurations.setTARGET_ID(targetId);
							Fragment frag = new HomePagesFragment(targetId);
							IxreRelBLUApplication.setMenuPosition(position);
							buttonFilter.setVisibility(View.VISIBLE);
							fm.beginTransaction().replace(R.id.frame_container, frag).commitAllowingStateLoss();
							setLogoTitleChangeForRotate(position);
							mDrawerCategoriesList.setItemChecked(position, true);
							mDrawerCategoriesList.setSelection(position);

							fragmentTitle.setText(categoriesMenuItems.get(position).getTitle());

							mDrawerLayout.closeDrawer(mDrawerCategoriesList);

							// EasyTracker.
							easyTracker.set(Fields.SCREEN_NAME, categoriesMenuItems.get(position).getTitle() + " Anasayfa");
							easyTracker.send(MapBuilder.createAppView().build());
						}
					}
				}
			}

			@Override
			public void onObjectFailed(OTTProxyObject source, int code) {
				// Held in a long so the two multiplications by 100 stay clear of int overflow for
				// large codes.
				long myErrorCode = code;

				// Extend the error code with a suffix depending on the failing source.
				if (source == verifyPasswordProfile) {
					// Example: code 5 becomes (500 - 22) * 100 - 40 = 47760 for the verification
					// profile, and (500 - 99) * 100 - 99 = 40001 for any other source.
					myErrorCode = (myErrorCode * 100 - 22) * 100 - 40;
				} else {
					myErrorCode = (myErrorCode * 100 - 99) * 100 - 99;
				}

				passwordPickerDialog.dismiss();
				String message = context.getResources().getString(R.string.loginOverlayFailedDueToConnectivity);
				// The extended code is appended to the connectivity message and also to the
				// analytics action name.
				message = ApplicationConfiguration.appendErrorCodeToMessage(context, myErrorCode, message);
				warningDialog.setMessage(message);
				// EasyTracker.
				easyTracker.send(MapBuilder.createEvent("action_alert", "FailedDueToConnectivity " + myErrorCode, "" + easyTracker.get(Fields.SCREEN_NAME), null).build());
				warningDialog.show();
			}

		};
		final View passwordDialogView = li.inflate(R.layout.dialog_password, null);
		alertDialog.setView(passwordDialogView);
		alertDialog.setMessage(context.getResources().getString(R.string.verifyPasswordChallengeWelcome));

		final EditText passwordPicker = (EditText) passwordDialogView.findViewById(R.id.passwordDialogPicker);

		String ok_password = context.getResources().getString(R.string.dialogButtonOK);
		alertDialog.setPositiveButton(ok_password, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// The stored user is read again at click time, and its session id is sent with the
				// typed password; a stored user is required here.
				db = new MyDbSQLite(ctx);
				User profile = db.getUser();
				verifyPasswordProfile = new LoginProfile();
				// The new profile replaces verifyPasswordProfile before loading, so the listener
				// matches responses only against this request.
				verifyPasswordProfile.loadForVerification(profile.getSessionId(), passwordPicker.getText().toString(), mOTTListener);
			}
		});

		String cancel = context.getResources().getString(R.string.dialogButtonCancel);
		alertDialog.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		// Cancel does nothing beyond the dialog's own dismissal.
		passwordPickerDialog = alertDialog.create();

		// EasyTracker.
		easyTracker.send(MapBuilder.createEvent("action_alert", "verifyPasswordChallengeWelcome", "" + easyTracker.get(Fields.SCREEN_NAME), null).build());
		passwordPickerDialog.show();
	}

	/**
	 * Position 0 shows the logo centred at the computed size and hides the title. Any other
	 * position hides the logo and shows that menu item's title, so categoriesMenuItems must hold
	 * that index.
	 */
	public static void setLogoTitleChangeForRotate(int position) {
		if (position == 0) {
			RelativeLayout.LayoutParams lp_logo = new RelativeLayout.LayoutParams(imvWidth, imvHeight);
			lp_logo.addRule(RelativeLayout.CENTER_IN_PARENT);
			logo.setLayoutParams(lp_logo);
			logo.setVisibility(View.VISIBLE);
			fragmentTitle.setVisibility(View.GONE);
		} else {
			logo.setVisibility(View.GONE);
			fragmentTitle.setVisibility(View.VISIBLE);
			fragmentTitle.setText(HomeActivity.categoriesMenuItems.get(position).getTitle());
		}
	}

	/**
	 * Sets the detail title by origin, checked in the order favorite, search, filter. The plain
	 * case changes only the text and leaves the logo and title visibility as they were.
	 */
	public static void setDetailTitleFromOthers() {
		if (IxreRelBLUApplication.isFromFavoriteResult()) {
			HomeActivity.fragmentTitle.setText("Favori Detay");
			HomeActivity.logo.setVisibility(View.INVISIBLE);
			HomeActivity.fragmentTitle.setVisibility(View.VISIBLE);
		} else if (IxreRelBLUApplication.isFromSearchResult()) {
			HomeActivity.fragmentTitle.setText("Arama Detay");
			HomeActivity.logo.setVisibility(View.INVISIBLE);
			HomeActivity.fragmentTitle.setVisibility(View.VISIBLE);
		} else if (IxreRelBLUApplication.isFromFilterResult()) {
			HomeActivity.fragmentTitle.setText("Filtreleme Detay");
			HomeActivity.logo.setVisibility(View.INVISIBLE);
			HomeActivity.fragmentTitle.setVisibility(View.VISIBLE);
		} else {
			HomeActivity.fragmentTitle.setText("Detay");
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// Starts the analytics activity session; onStop ends it.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
