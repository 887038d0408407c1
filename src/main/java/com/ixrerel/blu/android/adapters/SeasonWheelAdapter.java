/*
 * Feeds season titles to a wheel picker. The AbstractWheelTextAdapter base inflates
 * item_series_wheel and writes getItemText into tv_series_item. getItem then sets the left margin
 * and the pixel text size from the screen dimensions captured at construction, and the wheel reads
 * the count and titles from the public season list.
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
import com.ixrerel.blu.android.models.QuarkSeasonView;

import java.util.ArrayList;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class SeasonWheelAdapter extends AbstractWheelTextAdapter {
	
	public static int width;
	public static int height;
	
	/**
	 * Public and stored by reference; getItemsCount and getItemText read it on each call, so
	 * changes to it show on the next redraw.
	 */
	public ArrayList<QuarkSeasonView> quarkSeasonViewArr;
	

    public SeasonWheelAdapter(Context context, ArrayList<QuarkSeasonView> quarkSeasonViewArr) {
        // NO_RESOURCE is passed for the text view at first; setItemTextResource below points the
        // base class at tv_series_item.
        super(context, R.layout.item_series_wheel, NO_RESOURCE);
        this.quarkSeasonViewArr =  quarkSeasonViewArr;
        width = HomeActivity.width;
		height = HomeActivity.height;
        setItemTextResource(R.id.tv_series_item);
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        View view = super.getItem(index, cachedView, parent);
        TextView name = (TextView) view.findViewById(R.id.tv_series_item);
        
        float wheelAdapterMargin = Float.parseFloat(context.getResources().getString(R.string.wheelAdapterMargin));
		float wheelAdapterTextSize = Float.parseFloat(context.getResources().getString(R.string.wheelAdapterTextSize));
        if (HomeActivity.width > HomeActivity.height) {
        	
			LinearLayout.LayoutParams lp_name = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// The branch test reads HomeActivity, but sizes use the static copies taken at
			// construction. In landscape the margin scales with the width and the text with the
			// height: a height of 1080 and a ratio of 0.03 gives (int) 32.4 = 32 px.
			lp_name.setMargins((int) (width * wheelAdapterMargin),
					0, 0, 0);
			
			name.setLayoutParams(lp_name);
			name.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					(int) (height * wheelAdapterTextSize));
		}

		if (HomeActivity.width < HomeActivity.height) {
			
			LinearLayout.LayoutParams lp_name = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Portrait swaps the roles, so the margin scales with the height and the text size
			// with the width.
			lp_name.setMargins((int) (height * wheelAdapterMargin),
					0, 0, 0);
			
			name.setLayoutParams(lp_name);
			name.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					(int) (width * wheelAdapterTextSize));
		}

        return view;
    }

    @Override
    public int getItemsCount() {
        return quarkSeasonViewArr.size();
    }

    @Override
    protected CharSequence getItemText(int index) {
        return quarkSeasonViewArr.get(index).getTitle();
    }

}
