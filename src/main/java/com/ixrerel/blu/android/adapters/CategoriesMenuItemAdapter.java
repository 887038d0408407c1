/*
 * Binds drawer menu categories to rows showing an icon and a title, reusing inflated rows through
 * a ViewHolder. The icon is a square whose size comes from a dimension resource converted through
 * HomeActivity's dp helpers, and that pixel size is also placed in the icon URL requested from the
 * image cache.
 */
package com.ixrerel.blu.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrerel.blu.android.HomeActivity;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.applications.IxreRelBLUApplication;
import com.ixrerel.blu.android.models.CategoriesMenuItem;
import com.ixrerel.blu.android.utils.QuarkConfigurations;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CategoriesMenuItemAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CategoriesMenuItem> categoriesMenuItem;
	/**
	 * Static, shared by every instance; both hold the icon's pixel size for the URL.
	 */
	private static int widthOfPoster, heightOfPoster;

	public CategoriesMenuItemAdapter(Context context,
			ArrayList<CategoriesMenuItem> categoriesMenuItem) {
		this.context = context;
		this.categoriesMenuItem = categoriesMenuItem;
	}

	static class ViewHolder {
		ImageView imgIcon;
		TextView txtTitle;
	}

	@Override
	public int getCount() {
		return categoriesMenuItem.size();
	}

	@Override
	public Object getItem(int position) {
		return categoriesMenuItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			// The inflater is fetched only when a new row has to be inflated.
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(
					R.layout.drawer_left_list_text_item, parent, false);

			holder = new ViewHolder();
			holder.imgIcon = (ImageView) convertView
					.findViewById(R.id.icon);
			holder.txtTitle = (TextView) convertView
					.findViewById(R.id.title);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

	// The dimension is read as dp and then converted to pixels for this device, giving a square
	// icon with equal left and right margins, vertically centered.
	int dp_icon=HomeActivity.dpFromDimen(context, R.dimen.drawer_icon_width);
	int px_icon=HomeActivity.dpToPx(context, dp_icon);
	int dp_icon_margin=HomeActivity.dpFromDimen(context, R.dimen.drawer_icon_margin);
	int px_icon_margin=HomeActivity.dpToPx(context, dp_icon_margin);
	
	RelativeLayout.LayoutParams lp_icon=new RelativeLayout.LayoutParams(
		px_icon,px_icon);
	widthOfPoster=px_icon;
	heightOfPoster=px_icon;
	lp_icon.setMargins(px_icon_margin, 0, px_icon_margin, 0);
	lp_icon.addRule(RelativeLayout.CENTER_VERTICAL);
	holder.imgIcon.setLayoutParams(lp_icon);
		
		holder.txtTitle.setText(categoriesMenuItem.get(position).getTitle());
		// Loading is skipped only for an exactly empty icon URL; equals is called on the literal,
		// so a null URL does not throw here.
		if (!"".equals(categoriesMenuItem.get(position).getIconUrl())) {
			ImageLoader.getInstance().displayImage(
					QuarkConfigurations.APICACHE_IMAGE_URL + "100/"
							+ widthOfPoster + "x" + heightOfPoster + "/"
							+ categoriesMenuItem.get(position).getIconUrl(),
					holder.imgIcon,
					IxreRelBLUApplication.assetOptions,
					IxreRelBLUApplication.animateFirstListener);
			// FIT_CENTER keeps the whole icon visible inside the square.
			holder.imgIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}

		if (categoriesMenuItem.get(position).getIconUrl() == null) {
			// A null icon URL gets the error drawable as its background.
			holder.imgIcon.setBackgroundResource(R.drawable.ic_error);
		}
		return convertView;
	}
}
