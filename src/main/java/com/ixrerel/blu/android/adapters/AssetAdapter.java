/*
 * Binds a list of asset views to cells showing a poster and a title, reusing inflated cells
 * through a ViewHolder. Poster size is a fraction of the screen's shorter side, taken from
 * HomeActivity's width and height, with the fractions stored as string resources. The same pixel
 * size is written into the poster image URL, so the image server is asked for an image of the
 * displayed size.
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
import com.ixrerel.blu.android.utils.QuarkConfigurations;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AssetAdapter extends BaseAdapter {
	/**
	 * Held by reference; changes to the list show up once the adapter is told the data changed.
	 */
	private ArrayList<QuarkAssetView> assetQuark;
	/**
	 * Static, so every AssetAdapter shares the size computed by the latest getView call.
	 */
	private static int widthOfPoster, heightOfPoster;
	private Context context;
	private LayoutInflater mInflater;

	public AssetAdapter(Context context, ArrayList<QuarkAssetView> assetQuark) {
		this.context = context;
		this.assetQuark = assetQuark;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	static class ViewHolder {
		ImageView poster;
		TextView title;
	}

	@Override
	public int getCount() {
		return assetQuark.size();
	}

	@Override
	public QuarkAssetView getItem(int position) {
		return assetQuark.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and caches child views only when no recycled view is offered; otherwise the
		// holder comes from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.collection_view, parent,
					false);
			holder = new ViewHolder();
			holder.poster = (ImageView) convertView
					.findViewById(R.id.iv_asset_of_collection);
			holder.title = (TextView) convertView
					.findViewById(R.id.tv_asset_of_collection_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Fractions are parsed on every call; a non-numeric resource string throws
		// NumberFormatException.
		float	assetImageViewWidth=Float.parseFloat(context.getResources().getString(R.string.assetImageViewWidth));
		float	assetImageViewHeight=Float.parseFloat(context.getResources().getString(R.string.assetImageViewHeight));
		float	assetAdapterPadding=Float.parseFloat(context.getResources().getString(R.string.assetAdapterPadding));
		
		// Landscape: the poster is sized from the height, the shorter side; e.g. height 1080 and
		// width fraction 0.2 give a 216 px wide poster.
		if (HomeActivity.width > HomeActivity.height) {
			RelativeLayout.LayoutParams lp_assetImageView = new RelativeLayout.LayoutParams(
					(int)(HomeActivity.height*assetImageViewWidth),(int)(HomeActivity.height*assetImageViewHeight));
			holder.poster.setLayoutParams(lp_assetImageView);
			widthOfPoster = (int) (HomeActivity.height*assetImageViewWidth);
			heightOfPoster = (int) (HomeActivity.height*assetImageViewHeight);
			
			RelativeLayout.LayoutParams lp_assetTitle = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp_assetTitle.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp_assetTitle.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp_assetTitle.addRule(RelativeLayout.ALIGN_LEFT,
					R.id.iv_asset_of_collection);
			lp_assetTitle.addRule(RelativeLayout.ALIGN_RIGHT,
					R.id.iv_asset_of_collection);
			holder.title.setLayoutParams(lp_assetTitle);
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.app_background));
			// Right padding scales with the longer side, here the width.
			convertView.setPadding(0, 0, (int) (HomeActivity.width*assetAdapterPadding),
					0);
		}

		// Portrait mirrors the landscape case with width and height swapped; on a square screen
		// neither branch runs and the static size keeps its previous value.
		if (HomeActivity.width < HomeActivity.height) {
			RelativeLayout.LayoutParams lp_assetImageView = new RelativeLayout.LayoutParams(
					(int)(HomeActivity.width*assetImageViewWidth),(int)(HomeActivity.width*assetImageViewHeight));
			holder.poster.setLayoutParams(lp_assetImageView);
			widthOfPoster = (int) (HomeActivity.width*assetImageViewWidth);
			heightOfPoster = (int) (HomeActivity.width*assetImageViewHeight);

			RelativeLayout.LayoutParams lp_assetTitle = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp_assetTitle.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp_assetTitle.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp_assetTitle.addRule(RelativeLayout.ALIGN_LEFT,
					R.id.iv_asset_of_collection);
			lp_assetTitle.addRule(RelativeLayout.ALIGN_RIGHT,
					R.id.iv_asset_of_collection);

			holder.title.setLayoutParams(lp_assetTitle);

			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.app_background));
			convertView.setPadding(0, 0, (int) (HomeActivity.height*assetAdapterPadding),
					0);

		}

		// URL is base + "100/" + width + "x" + height + "/" + poster path, e.g.
		// ".../100/216x324/poster.jpg".
		if (assetQuark.get(position).getPosterUrl() != null)
			ImageLoader.getInstance().displayImage(
					QuarkConfigurations.IMAGE_BASE_URL + "100/" + widthOfPoster
							+ "x" + heightOfPoster + "/"
							+ assetQuark.get(position).getPosterUrl(),
					holder.poster, IxreRelBLUApplication.assetOptions,
					IxreRelBLUApplication.animateFirstListener);

		if (assetQuark.get(position).getPosterUrl() == null) {
			// With no poster URL the error drawable is set as the background instead of loading an
			// image.
			holder.poster.setBackgroundResource(R.drawable.ic_error);
		}

		holder.title.setText(assetQuark.get(position).getTitle());

		holder.title.setVisibility(View.VISIBLE);

		return convertView;
	}
}
