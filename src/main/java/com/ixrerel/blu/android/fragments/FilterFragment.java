/*
 * Builds a filter screen where the user picks an origin (all, "/yerli" or "/yabanci" added to the
 * category path), at most one year or decade range, and any number of genres from a grid, then
 * opens FilterResultFragment with those choices in the frame_container slot. The category path and
 * genre list come from the two-argument constructor through static fields, and the checkbox
 * listeners write the chosen origin path and year bounds into further static fields. The filter
 * button reads all of these. onCreateView binds every view and installs every listener, so it must
 * run before setAllOverWorldSegmentCheckedOnDefaultView or any checkbox event. It ends by
 * resetting the screen to its default state, and that reset fires the same listeners.
 */
package com.ixrerel.blu.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.ixrerel.blu.android.HomeActivity;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.adapters.FilterGenreListAdapter;
import com.ixrerel.blu.android.applications.IxreRelBLUApplication;
import com.ixrerel.blu.android.models.ExpandableHeightGridView;
import com.ixrerel.blu.android.utils.BaseBackPressedListener;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;

/**
 * Also acts as the genre grid's item click listener, so taps on grid cells reach onItemClick and
 * toggle that genre in the adapter.
 */
public class FilterFragment extends Fragment implements AdapterView.OnItemClickListener {

	public Context ctx;

	/**
	 * Static state shared across instances: every FilterFragment created reads and overwrites the
	 * same values. A later instance therefore sees whatever an earlier one left behind unless
	 * onCreateView or a listener resets it.
	 */
	public static FragmentManager fm;
	public static FilterGenreListAdapter adapter;

	public static String categoryMainPath;
	/**
	 * Category path plus the chosen origin suffix, for example "/x" becomes "/x/yerli". It is only
	 * written by the three origin listeners and is passed unchanged to FilterResultFragment.
	 */
	public static String categoryMainPathAfterDomesticForeign;
	public static ArrayList<String> filterList;
	/**
	 * Year bounds as strings; both null means no year filter. A single year gives equal bounds
	 * ("2014" to "2014"), and a decade gives a ten-year span ("1980" to "1990").
	 */
	public static String filterStartDate = null;
	public static String filterEndDate = null;

	public Button buttonFilterDoFilter;
	public Button buttonFilterClear;

	public LinearLayout LayoutYapimArea;
	public LinearLayout LayoutGenreArea;
	public LinearLayout LayoutYearArea;
	public ExpandableHeightGridView LayoutGenreContent;

	public CheckBox buttonTumu;
	public CheckBox buttonYerli;
	public CheckBox buttonYabanci;

	public CheckBox button2015;
	public CheckBox button2014;
	public CheckBox button2013;
	public CheckBox button2012;
	public CheckBox button2011;
	public CheckBox button2000s;
	public CheckBox button1990s;
	public CheckBox button1980s;
	public CheckBox button1970s;
	public CheckBox button1960s;
	public CheckBox button1950s;
	public CheckBox button1940s;

	public FilterFragment() {

	}

	/**
	 * Stores its arguments in static fields rather than on the instance. An instance built with
	 * the no-arg constructor therefore uses the path and genre list from the most recent
	 * two-argument call.
	 */
	public FilterFragment(String CategoryMainPath, ArrayList<String> CategoryGenreList) {
		FilterFragment.categoryMainPath = CategoryMainPath;
		FilterFragment.filterList = CategoryGenreList;
	}

	/**
	 * Inflates the layout, binds every view, fills the genre grid, installs all checkbox and
	 * button listeners, then resets the selections to defaults and reports the screen view. The
	 * listeners close over the view fields assigned here, so they are valid only after this method
	 * has bound them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		IxreRelBLUApplication.setWhichFrag("Filter");

		// hide the filter button while filtering
		HomeActivity.buttonFilter.setVisibility(View.GONE);

		// Hands back-press handling to a BaseBackPressedListener on the host. This cast assumes
		// the fragment is attached to HomeActivity.
		Activity activity = getActivity();
		((HomeActivity) activity)
				.setOnBackPressedListener(new BaseBackPressedListener(activity));

		ctx = getActivity();

		fm = getFragmentManager();

		// Clears year bounds left in the static fields by an earlier visit, so a new screen starts
		// with no year filter.
		filterStartDate = null;
		filterEndDate = null;

		View rootView = inflater.inflate(R.layout.fragment_filter, container,
				false);

		HomeActivity.fragmentTitle.setText(IxreRelBLUApplication.getMyFragmentTitle() + " Filtreleme");

		buttonFilterDoFilter = (Button) rootView
				.findViewById(R.id.buttonFilterDoFilter);
		buttonFilterClear = (Button) rootView
				.findViewById(R.id.buttonFilterClear);

		LayoutYapimArea = (LinearLayout) rootView
				.findViewById(R.id.ll_filter_yerli_yabanci_area);
		LayoutGenreArea = (LinearLayout) rootView
				.findViewById(R.id.ll_filter_genre_area);
		LayoutYearArea = (LinearLayout) rootView
				.findViewById(R.id.ll_filter_year_area);
		LayoutGenreContent = (ExpandableHeightGridView) rootView
				.findViewById(R.id.gl_filter_genre_content);

		buttonTumu = (CheckBox) rootView.findViewById(R.id.bt_filter_tumu);
		buttonYerli = (CheckBox) rootView.findViewById(R.id.bt_filter_yerli);
		buttonYabanci = (CheckBox) rootView
				.findViewById(R.id.bt_filter_yabanci);

		button2015 = (CheckBox) rootView.findViewById(R.id.bt_filter_2015);
		button2014 = (CheckBox) rootView.findViewById(R.id.bt_filter_2014);
		button2013 = (CheckBox) rootView.findViewById(R.id.bt_filter_2013);
		button2012 = (CheckBox) rootView.findViewById(R.id.bt_filter_2012);
		button2011 = (CheckBox) rootView.findViewById(R.id.bt_filter_2011);
		button2000s = (CheckBox) rootView.findViewById(R.id.bt_filter_2000s);
		button1990s = (CheckBox) rootView.findViewById(R.id.bt_filter_1990s);
		button1980s = (CheckBox) rootView.findViewById(R.id.bt_filter_1980s);
		button1970s = (CheckBox) rootView.findViewById(R.id.bt_filter_1970s);
		button1960s = (CheckBox) rootView.findViewById(R.id.bt_filter_1960s);
		button1950s = (CheckBox) rootView.findViewById(R.id.bt_filter_1950s);
		button1940s = (CheckBox) rootView.findViewById(R.id.bt_filter_1940s);

		LayoutGenreContent.setExpanded(true);

		// Guards against a missing list so the adapter and the size check below never see null. An
		// empty list then hides the genre section.
		if (filterList == null) {
			filterList = new ArrayList<String>();
		}

		// Hands the adapter the same list object held in the static field, and the item layout is
		// used for each genre cell.
		adapter = new FilterGenreListAdapter(ctx,
				R.layout.item_filter_button, filterList);
		LayoutGenreContent.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		LayoutGenreContent.setVerticalSpacing((int) ctx.getResources()
				.getDimension(R.dimen.margin8));
		LayoutGenreContent.setHorizontalSpacing((int) ctx.getResources()
				.getDimension(R.dimen.margin8));

		LayoutGenreContent.setOnItemClickListener(this);

		// Uses five columns when wider than tall and three when taller than wide. If width equals
		// height, neither branch runs and the grid keeps its layout default.
		if (HomeActivity.width > HomeActivity.height) {
			// landscape
			LayoutGenreContent.setNumColumns(5);
		}
		if (HomeActivity.width < HomeActivity.height) {
			// portrait
			LayoutGenreContent.setNumColumns(3);
		}

		// With no genres to offer, the whole genre section is hidden rather than showing an empty
		// grid.
		if (filterList.size() < 1) {
			LayoutGenreArea.setVisibility(View.GONE);
		}

		// The "/spor" category hides the origin section, so its path never gains an origin suffix
		// from user taps.
		if (categoryMainPath != null) {
			if (categoryMainPath.equals("/spor")) {
				LayoutYapimArea.setVisibility(View.GONE);
			}
		}

		// The three origin checkboxes act as a single-choice group. Checking one unchecks the
		// other two, and unchecking any of them falls back to the bare category path. Unchecking
		// "all" does not re-check anything, so all three can end up unchecked with the bare path.
		buttonTumu
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							buttonYabanci.setChecked(false);
							buttonYerli.setChecked(false);
							categoryMainPathAfterDomesticForeign = categoryMainPath;
						} else {
							categoryMainPathAfterDomesticForeign = categoryMainPath;
						}
					}
				});

		buttonYerli
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// Unchecking the other two runs their listeners, and those reset the path
						// to the bare category path. The suffix is assigned afterwards, so it is
						// what remains. Example: with "/yabanci" checked, tapping this box first
						// resets the path to "/x" and then sets "/x/yerli".
						if (isChecked) {
							buttonYabanci.setChecked(false);
							buttonTumu.setChecked(false);

							categoryMainPathAfterDomesticForeign = categoryMainPath
									+ "/yerli";
						} else {
							categoryMainPathAfterDomesticForeign = categoryMainPath;
						}
					}
				});

		buttonYabanci
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							buttonYerli.setChecked(false);
							buttonTumu.setChecked(false);

							categoryMainPathAfterDomesticForeign = categoryMainPath
									+ "/yabanci";
						} else {
							categoryMainPathAfterDomesticForeign = categoryMainPath;
						}
					}
				});

		/* YEAR BUTTONS */
		button2015
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// The twelve year checkboxes form a single-choice group in the same way.
						// The other eleven are unchecked first, and any one that was checked fires
						// its listener, which nulls both bounds. Only after that are this box's
						// bounds written, so the order must stay unchecks first, dates last, or
						// the bounds would be wiped.
						if (isChecked) {
							button2014.setChecked(false);
							button2013.setChecked(false);
							button2012.setChecked(false);
							button2011.setChecked(false);
							button2000s.setChecked(false);
							button1990s.setChecked(false);
							button1980s.setChecked(false);
							button1970s.setChecked(false);
							button1960s.setChecked(false);
							button1950s.setChecked(false);
							button1940s.setChecked(false);

							filterStartDate = "2015";
							filterEndDate = "2015";
						} else {
							filterStartDate = null;
							filterEndDate = null;
						}
					}
				});

		button2014
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							button2015.setChecked(false);
							button2013.setChecked(false);
							button2012.setChecked(false);
							button2011.setChecked(false);
							button2000s.setChecked(false);
							button1990s.setChecked(false);
							button1980s.setChecked(false);
							button1970s.setChecked(false);
							button1960s.setChecked(false);
							button1950s.setChecked(false);
							button1940s.setChecked(false);

							filterStartDate = "2014";
							filterEndDate = "2014";
						} else {
							filterStartDate = null;
							filterEndDate = null;
						}
					}
				});

		button2013
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							button2015.setChecked(false);
							button2014.setChecked(false);
							button2012.setChecked(false);
							button2011.setChecked(false);
							button2000s.setChecked(false);
							button1990s.setChecked(false);
							button1980s.setChecked(false);
							button1970s.setChecked(false);
							button1960s.setChecked(false);
							button1950s.setChecked(false);
							button1940s.setChecked(false);

							filterStartDate = "2013";
							filterEndDate = "2013";
						} else {
							filterStartDate = null;
							filterEndDate = null;
						}
					}
				});

		button2012
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							button2015.setChecked(false);
							button2014.setChecked(false);
							button2013.setChecked(false);
							button2011.setChecked(false);
							button2000s.setChecked(false);
							button1990s.setChecked(false);
							button1980s.setChecked(false);
							button1970s.setChecked(false);
							button1960s.setChecked(false);
							button1950s.setChecked(false);
							button1940s.setChecked(false);

							filterStartDate = "2012";
							filterEndDate = "2012";
						} else {
							filterStartDate = null;
							filterEndDate = null;
						}
					}
				});

		button2011
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							button2015.setChecked(false);
							button2014.setChecked(false);
							button2013.setChecked(false);
							button2012.setChecked(false);
							button2000s.setChecked(false);
							button1990s.setChecked(false);
							button1980s.setChecked(false);
							button1970s.setChecked(false);
							button1960s.setChecked(false);
							button1950s.setChecked(false);
							button1940s.setChecked(false);

							filterStartDate = "2011";
							filterEndDate = "2011";
						} else {
							filterStartDate = null;
							filterEndDate = null;
						}
					}
				});

		button2000s
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							button2015.setChecked(false);
							button2014.setChecked(false);
							button2013.setChecked(false);
							button2012.setChecked(false);
							button2011.setChecked(false);
							button1990s.setChecked(false);
							button1980s.setChecked(false);
							button1970s.setChecked(false);
							button1960s.setChecked(false);
							button1950s.setChecked(false);
							button1940s.setChecked(false);

							// The decade ranges end on the next decade's first year, so "2000s"
							// spans "2000" to "2010", and the following decades do the same.
							filterStartDate = "2000";
							filterEndDate = "2010";
						} else {
							filterStartDate = null;
							filterEndDate = null;
						}
					}
				});

		button1990s
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							button2015.setChecked(false);
							button2014.setChecked(false);
							button2013.setChecked(false);
							button2012.setChecked(false);
							button2011.setChecked(false);
							button2000s.setChecked(false);
							button1980s.setChecked(false);
							button1970s.setChecked(false);
							button1960s.setChecked(false);
							button1950s.setChecked(false);
							button1940s.setChecked(false);

							filterStartDate = "1990";
							filterEndDate = "2000";
						} else {
							filterStartDate = null;
							filterEndDate = null;
						}
					}
				});

		button1980s
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							button2015.setChecked(false);
							button2014.setChecked(false);
							button2013.setChecked(false);
							button2012.setChecked(false);
							button2011.setChecked(false);
							button2000s.setChecked(false);
							button1990s.setChecked(false);
							button1970s.setChecked(false);
							button1960s.setChecked(false);
							button1950s.setChecked(false);
							button1940s.setChecked(false);

							filterStartDate = "1980";
							filterEndDate = "1990";
						} else {
							filterStartDate = null;
							filterEndDate = null;
						}
					}
				});

		button1970s
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							button2015.setChecked(false);
							button2014.setChecked(false);
							button2013.setChecked(false);
							button2012.setChecked(false);
							button2011.setChecked(false);
							button2000s.setChecked(false);
							button1990s.setChecked(false);
							button1980s.setChecked(false);
							button1960s.setChecked(false);
							button1950s.setChecked(false);
							button1940s.setChecked(false);

							filterStartDate = "1970";
							filterEndDate = "1980";
						} else {
							filterStartDate = null;
							filterEndDate = null;
						}
					}
				});

		button1960s
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							button2015.setChecked(false);
							button2014.setChecked(false);
							button2013.setChecked(false);
							button2012.setChecked(false);
							button2011.setChecked(false);
							button2000s.setChecked(false);
							button1990s.setChecked(false);
							button1980s.setChecked(false);
							button1970s.setChecked(false);
							button1950s.setChecked(false);
							button1940s.setChecked(false);

							filterStartDate = "1960";
							filterEndDate = "1970";
						} else {
							filterStartDate = null;
							filterEndDate = null;
						}
					}
				});

		button1950s
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							button2015.setChecked(false);
							button2014.setChecked(false);
							button2013.setChecked(false);
							button2012.setChecked(false);
							button2011.setChecked(false);
							button2000s.setChecked(false);
							button1990s.setChecked(false);
							button1980s.setChecked(false);
							button1970s.setChecked(false);
							button1960s.setChecked(false);
							button1940s.setChecked(false);

							filterStartDate = "1950";
							filterEndDate = "1960";
						} else {
							filterStartDate = null;
							filterEndDate = null;
						}
					}
				});

		button1940s
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							button2015.setChecked(false);
							button2014.setChecked(false);
							button2013.setChecked(false);
							button2012.setChecked(false);
							button2011.setChecked(false);
							button2000s.setChecked(false);
							button1990s.setChecked(false);
							button1980s.setChecked(false);
							button1970s.setChecked(false);
							button1960s.setChecked(false);
							button1950s.setChecked(false);

							filterStartDate = "1940";
							filterEndDate = "1950";
						} else {
							filterStartDate = null;
							filterEndDate = null;
						}
					}
				});

		buttonFilterDoFilter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Collects the checked genres into a comma-separated, single-quoted string and
				// opens the result screen. A null category path shows a warning dialog instead,
				// and nothing is opened.
				SparseBooleanArray mCheckStates = null;
				int cntChoice = adapter.getCount();
				String selectedGenreString = "";

				if (categoryMainPath == null) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							HomeActivity.act);

					// The builder message is blank and the real text is set on the created dialog.
					// The OK handler is empty, so the dialog only closes, and it cannot be
					// cancelled by other means.
					alertDialogBuilder.setMessage("");
					alertDialogBuilder.setCancelable(false);
					alertDialogBuilder.setPositiveButton(
							HomeActivity.act.getResources().getString(
									R.string.dialogButtonOK),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
								}
							});
					AlertDialog warningDialog = alertDialogBuilder.create();
					warningDialog.setMessage(HomeActivity.act.getResources()
							.getString(R.string.filter_wrong_mainpath));

					warningDialog.show();
				} else {

					// Outside "/spor", each checked genre is quoted as its item text. Example:
					// items "A", "B", "C" with positions 0 and 2 checked give "'A', 'C'".
					// Positions absent from the SparseBooleanArray read as false, and with nothing
					// checked the string stays "".
					if (!categoryMainPath.equals("/spor")) {
						mCheckStates = adapter.getmCheckStates();
						for (int i = 0; i < cntChoice; i++) {
							if (mCheckStates.get(i)) {
								if (selectedGenreString.equals("")) {
									selectedGenreString = "'"
											+ adapter.getItem(i).toString()
											+ "'";
								} else {
									selectedGenreString += ", '"
											+ adapter.getItem(i).toString()
											+ "'";
								}
							}
						}
					}
					// For "/spor", each checked item becomes a lowercased sub-path wrapped in
					// slashes and quotes. Example: item "Xy" gives "'/spor/xy/'", and a second
					// checked item is appended after ", ".
					if (categoryMainPath.equals("/spor")) {
						mCheckStates = adapter.getmCheckStates();
						for (int i = 0; i < cntChoice; i++) {
							if (mCheckStates.get(i)) {
								if (selectedGenreString.equals("")) {
									selectedGenreString = "'"
											+ categoryMainPath
											+ "/"
											+ adapter.getItem(i).toString()
													.toLowerCase() + "/" + "'";

								} else {
									selectedGenreString += ", '"
											+ categoryMainPath
											+ "/"
											+ adapter.getItem(i).toString()
													.toLowerCase() + "/" + "'";
								}
							}
						}
					}

					Log.i("#Genres", selectedGenreString);

					// Passes the origin-adjusted path, not categoryMainPath. If no origin listener
					// has run since the static field was last set, the value passed is whatever an
					// earlier screen stored, or null.
					Fragment filterResultFragment = new FilterResultFragment(
							categoryMainPathAfterDomesticForeign,
							selectedGenreString, filterStartDate, filterEndDate);

					// Replaces the filter screen in frame_container with the results, without
					// adding the transaction to the back stack.
					FragmentManager fragmentManager = getFragmentManager();
					fragmentManager.beginTransaction()
							.replace(R.id.frame_container, filterResultFragment)
							.commit();
				}
			}
		});

		buttonFilterClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clear restores the same defaults that onCreateView applies at its end.
				setAllOverWorldSegmentCheckedOnDefaultView();
			}
		});

		// hide softkeyboard
		HomeActivity.hideKeyboard(ctx, HomeActivity.bar);

		// Runs after all listeners are installed, so checking "all" here fires its listener when
		// its state changes. That sets the origin path to the bare category path for this visit.
		setAllOverWorldSegmentCheckedOnDefaultView();

		// send data to GA
		HomeActivity.easyTracker.set("&cd", IxreRelBLUApplication.getMyFragmentTitle() + " Filtreleme");
		HomeActivity.easyTracker.send(MapBuilder.createAppView().build());

		return rootView;
	}

	/**
	 * Resets to defaults: origin "all", no year, no genres. Checking "all" unchecks the other
	 * origin boxes through its listener. Unchecking a checked year box fires its listener, which
	 * nulls the bounds, and the bounds are also nulled directly below. Views must already be bound
	 * by onCreateView.
	 */
	public void setAllOverWorldSegmentCheckedOnDefaultView() {

		buttonTumu.setChecked(true);

		button2015.setChecked(false);
		button2014.setChecked(false);
		button2013.setChecked(false);
		button2012.setChecked(false);
		button2011.setChecked(false);
		button2000s.setChecked(false);
		button1990s.setChecked(false);
		button1980s.setChecked(false);
		button1970s.setChecked(false);
		button1960s.setChecked(false);
		button1950s.setChecked(false);
		button1940s.setChecked(false);

		// Clears the grid's own choice state and the adapter's check states. The adapter is then
		// told to redraw so item views match the reset.
		LayoutGenreContent.clearChoices();
		adapter.getmCheckStates().clear();

		filterStartDate = null;
		filterEndDate = null;

		// Redraw the grid so item views match the cleared check states.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Marks the app as resumed with this screen as the current fragment. onPause undoes both
	 * marks.
	 */
	@Override
	public void onResume() {
		super.onResume();
		IxreRelBLUApplication.activityResumed();
		IxreRelBLUApplication.setWhichFrag("Filter");
	}

	@Override
	public void onPause() {
		super.onPause();
		IxreRelBLUApplication.activityPaused();
		// Clearing the fragment marker on pause means nothing is recorded as current while the
		// screen is not in front.
		IxreRelBLUApplication.setWhichFrag(null);
	}

	/**
	 * The grid position goes straight to the adapter's toggle. The filter button later reads
	 * selections from the adapter's check states, not from the grid's own choice state.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		adapter.toggle(arg2);
	}
}
