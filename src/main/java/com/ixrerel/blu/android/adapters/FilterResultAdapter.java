/*
 * Binds a list of QuarkAssetView items to cells that show a poster and a title, and requests each
 * poster image at the pixel size the cell is given. getView reuses inflated cells through a
 * ViewHolder stored as the view tag, sizes the poster and title from HomeActivity's screen
 * dimensions, then starts the image load. The sort-then-notify methods reorder the list in place
 * by name, year or IMDb comparator and refresh the attached view. The constructor stores the
 * caller's list reference, so sorting here also reorders that list for the caller.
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
import com.ixrerel.blu.android.models.QuarkAssetView;
import com.ixrerel.blu.android.utils.AssetViewComparatorByImdb;
import com.ixrerel.blu.android.utils.AssetViewComparatorByName;
import com.ixrerel.blu.android.utils.AssetViewComparatorByYear;
import com.ixrerel.blu.android.utils.QuarkConfigurations;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;

public class FilterResultAdapter extends BaseAdapter {

	/**
	 * Copied from HomeActivity when an adapter is built and shared by all instances; getView reads
	 * HomeActivity directly instead.
	 */
	public static int width;
	public static int height;
	private Context context;
	private ArrayList<QuarkAssetView> assetsOfCollection;
	private LayoutInflater mInflater;
	/**
	 * Static, so one value is shared by every instance; getView overwrites it for each cell and
	 * reads it back to build the image URL.
	 */
	private static int widthOfPoster;
	private static int heightOfPoster;

	public FilterResultAdapter(Context context,
			ArrayList<QuarkAssetView> assetsOfCollection) {
		this.context = context;
		this.assetsOfCollection = assetsOfCollection;
		this.mInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		width = HomeActivity.width;
		height = HomeActivity.height;

	}

	@Override
	public int getCount() {
		return assetsOfCollection.size();
	}

	@Override
	public QuarkAssetView getItem(int position) {
		return assetsOfCollection.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new cell is inflated only when there is no recycled one; a recycled cell brings its
		// ViewHolder in the tag, which saves repeated findViewById calls.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.collection_view, parent,
					false);
			holder = new ViewHolder();

			holder.poster = (ImageView) convertView.findViewById(R.id.iv_asset_of_collection);
			holder.title = (TextView) convertView
					.findViewById(R.id.tv_asset_of_collection_title);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Size ratios come from string resources; Float.parseFloat throws NumberFormatException if
		// a resource is not a number.
		float assetImageViewWidth = Float.parseFloat(context.getResources().getString(R.string.assetImageViewWidth));
		float assetImageViewHeight = Float.parseFloat(context.getResources().getString(R.string.assetImageViewHeight));
		// In landscape the shorter side, the height, drives the size: with height 1080 and a width
		// ratio of 0.2 the poster is (int) 216.0 = 216 px wide. If width equals height neither
		// branch runs, so the cell keeps its inflated or recycled params and the poster size keeps
		// its last value.
		if (HomeActivity.width > HomeActivity.height) {

			RelativeLayout.LayoutParams lp_assetImageView = new RelativeLayout.LayoutParams(
					(int) (HomeActivity.height * assetImageViewWidth),
					(int) (HomeActivity.height * assetImageViewHeight));
			lp_assetImageView.addRule(RelativeLayout.CENTER_IN_PARENT);
			holder.poster.setLayoutParams(lp_assetImageView);
			widthOfPoster = (int) (HomeActivity.height * assetImageViewWidth);
			heightOfPoster = (int) (HomeActivity.height * assetImageViewHeight);
			
			
			// The title is given the poster's width and pinned to the bottom centre so it lines up
			// under the poster.
			RelativeLayout.LayoutParams lp_assetTitle = new RelativeLayout.LayoutParams(
					(int) (HomeActivity.height * assetImageViewWidth),
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp_assetTitle.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp_assetTitle.addRule(RelativeLayout.CENTER_HORIZONTAL);
			holder.title.setLayoutParams(lp_assetTitle);
			
		}
		
		// Portrait mirror of the branch above, scaling from the screen width, the shorter side
		// here.
		if (HomeActivity.width < HomeActivity.height) {

			RelativeLayout.LayoutParams lp_assetImageView = new RelativeLayout.LayoutParams(
					(int) (HomeActivity.width*assetImageViewWidth ),
					(int) (HomeActivity.width*assetImageViewHeight ));
			lp_assetImageView.addRule(RelativeLayout.CENTER_IN_PARENT);
			holder.poster.setLayoutParams(lp_assetImageView);
			
			widthOfPoster = (int) (HomeActivity.width * assetImageViewWidth);
			heightOfPoster = (int) (HomeActivity.width * assetImageViewHeight);
			
			
			RelativeLayout.LayoutParams lp_assetTitle = new RelativeLayout.LayoutParams(
					(int) (HomeActivity.width * assetImageViewWidth),
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp_assetTitle.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp_assetTitle.addRule(RelativeLayout.CENTER_HORIZONTAL);
			holder.title.setLayoutParams(lp_assetTitle);
			
		}

		// The URL is the base, then "100/", then the poster size as WxH, then the asset's poster
		// path. For example, a 216x324 poster gives base + "100/216x324/" + posterUrl.
		if (assetsOfCollection.get(position).getPosterUrl() != null) {

			ImageLoader.getInstance().displayImage(
					QuarkConfigurations.IMAGE_BASE_URL + "100" + "/" + widthOfPoster + "x" + heightOfPoster + "/"
							+ assetsOfCollection.get(position).getPosterUrl(),
					holder.poster, IxreRelBLUApplication.assetOptions,
					IxreRelBLUApplication.animateFirstListener);
		}

		// No poster path: the error drawable is set as the poster's background and no load is
		// started.
		if (assetsOfCollection.get(position).getPosterUrl() == null) {

			holder.poster.setBackgroundResource(R.drawable.ic_error);

		}

		
		holder.title.setText(assetsOfCollection.get(position).getTitle());
		holder.title.setVisibility(View.VISIBLE);
			
		return convertView;

	}

	static class ViewHolder {
		ImageView poster;
		TextView title;
	}

	/**
	 * Only delegates to BaseAdapter, so the list is redrawn in its current order.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Sorting has to come before the notify call, because the refresh reads the list through
	 * getItem and getView.
	 */
	public void notifyDataSetChangedForName() {
		Collections.sort(assetsOfCollection,
				new AssetViewComparatorByName());

		super.notifyDataSetChanged();
	}

	public void notifyDataSetChangedForYear() {
		Collections.sort(assetsOfCollection,
				new AssetViewComparatorByYear());

		super.notifyDataSetChanged();
	}

	public void notifyDataSetChangedForImdb() {
		Collections.sort(assetsOfCollection,
				new AssetViewComparatorByImdb());

		super.notifyDataSetChanged();
	}

	
}
