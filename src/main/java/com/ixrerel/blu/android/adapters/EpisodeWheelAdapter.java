/*
 * Supplies episode labels to a wheel picker, one row per episode, using the item_series_wheel
 * layout with its text in tv_series_item. The label's left margin and text size scale with the
 * screen size copied from HomeActivity, with the scale fractions read from string resources.
 */
package com.ixrerel.blu.android.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrerel.blu.android.HomeActivity;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.models.QuarkEpisodeView;

import java.util.ArrayList;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class EpisodeWheelAdapter extends AbstractWheelTextAdapter {
	public ArrayList<QuarkEpisodeView> quarkEpisodeViewArr;
	/**
	 * Static copies of HomeActivity's size taken in the constructor; getItem checks orientation on
	 * HomeActivity's live values but scales with these copies.
	 */
	public static int height, width;

	public EpisodeWheelAdapter(Context context,
			ArrayList<QuarkEpisodeView> quarkEpisodeViewArr) {
		// The text view id passed here is 0, and setItemTextResource then names the TextView the
		// base class fills with getItemText.
		super(context, R.layout.item_series_wheel, 0);

		this.quarkEpisodeViewArr = quarkEpisodeViewArr;
		width = HomeActivity.width;
		height = HomeActivity.height;
		setItemTextResource(R.id.tv_series_item);
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		// The base class inflates or reuses the row and sets its text; only layout and size are
		// adjusted here.
		View view = super.getItem(index, cachedView, parent);
		TextView name = (TextView) view.findViewById(R.id.tv_series_item);

		// Fractions are parsed on every call; a non-numeric resource string throws
		// NumberFormatException.
		float	wheelAdapterMargin=Float.parseFloat(context.getResources().getString(R.string.wheelAdapterMargin));
		float	wheelAdapterTextSize=Float.parseFloat(context.getResources().getString(R.string.wheelAdapterTextSize));
		
		// Landscape: margin from width, text size from height; e.g. height 1080 with fraction 0.04
		// gives 43 px, as the cast truncates 43.2.
		if (HomeActivity.width > HomeActivity.height) {
			LinearLayout.LayoutParams lp_name = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp_name.setMargins((int) (width * wheelAdapterMargin), 0, 0, 0);
			name.setLayoutParams(lp_name);
			name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (height * wheelAdapterTextSize));
		}

		// Portrait swaps the two sides; on a square screen neither branch runs and the layout's
		// own values remain.
		if (HomeActivity.width < HomeActivity.height) {
			LinearLayout.LayoutParams lp_name = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp_name.setMargins((int) (height * wheelAdapterMargin), 0, 0, 0);
			name.setLayoutParams(lp_name);
			name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (width * wheelAdapterTextSize));
		}
		return view;
	}

	@Override
	public int getItemsCount() {
		return quarkEpisodeViewArr.size();
	}

	@Override
	protected CharSequence getItemText(int index) {
		// The episode number followed by a fixed suffix, e.g. episode 5 gives "5. Bölüm".
		return quarkEpisodeViewArr.get(index).getEpisodeNumber() + ". Bölüm";
	}

}
