/*
 * Shows one channel logo per list row, keeping only each channel's logo URL. getView inflates or
 * recycles a row, loads the logo through the shared ImageLoader with the application's display
 * options, stripes rows by position parity and gives every row a fixed height from a dimension
 * resource.
 */
package com.ixrerel.blu.androidutil.epg;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.applications.IxreRelBLUApplication;
import com.syrelio.ott.ApplicationConfiguration;
import com.syrelio.ott.ChannelList;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class EpgChannelAdapter extends BaseAdapter {
	
	private LayoutInflater inflater = null;
	private ArrayList<String> channelLogoUrls = null;
	private String baseUrl = null;
	
	public EpgChannelAdapter(Context context, ArrayList<ChannelList.Channel> channelList) {
		// The logo URLs are copied into a new list once, so later changes to the passed channel
		// list do not reach the adapter.
		channelLogoUrls = new ArrayList<String>();
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		baseUrl = ApplicationConfiguration.getSharedConfiguration().getValueForField("catalog_base_url");
		baseUrl = "";
		for(ChannelList.Channel channel : channelList) {
			channelLogoUrls.add(channel.logoURL);
		}
	}
	
	@Override
	public int getCount() {
		return channelLogoUrls.size();
	}

	@Override
	public Object getItem(int i) {
		// Out-of-range positions yield null instead of throwing.
		if (i >= 0 && i < channelLogoUrls.size()) {
			return channelLogoUrls.get(i);			
		}
		else return null;
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the item id.
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		View theView = convertView;
		ViewHolder holder = null;
		Log.i("TAGX", "getView : " + i);
		// A row is inflated only when no recycled view is offered; its ImageView is kept in a
		// ViewHolder tag so recycled rows skip the lookup.
		if (theView == null) {			
			theView = inflater.inflate(R.layout.epg_item_channel, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) theView.findViewById(R.id.URLImageView_logo);
			holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			theView.setTag(holder);
		}
		else {
			holder = (ViewHolder)theView.getTag();
		}
		
		// This runs for recycled rows too, so each row is pointed at the logo for its current
		// position.
		ImageLoader.getInstance().displayImage(baseUrl + channelLogoUrls.get(i), holder.image, IxreRelBLUApplication.channelLogoOptions, IxreRelBLUApplication.animateFirstListener);
		// Even rows use epg_text_color and odd rows the _trans variant, so rows 0 and 2 match
		// while row 1 differs.
		if ((i%2) == 0) {
			theView.setBackgroundResource(R.color.epg_text_color);        			
		}
		else {
			theView.setBackgroundResource(R.color.epg_text_color_trans);        			
		}
		// Set Height
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, inflater.getContext().getResources().getDimensionPixelSize(R.dimen.epgHeightPerRow));
		theView.setLayoutParams(param);
		
		return theView;
	}
	
	public static class ViewHolder {
		ImageView image;
	}

}
