/*
 * Shows search results as rows with a poster, title, original title, year and IMDb rating, reusing
 * rows through a ViewHolder tag. getView sizes the poster from the shorter screen side, stripes
 * the rows, and chooses the poster source. Assets whose path starts with "/yetiskin/" get one
 * fixed image, while other assets load their own poster or show an error drawable. The
 * sort-then-notify methods reorder the shared list in place by name, year or IMDb and then
 * refresh.
 */
package com.ixrerel.blu.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class SearchResultAdapter extends BaseAdapter {

	public static int width;
	public static int height;
	private Context context;
	private ArrayList<QuarkAssetView> quarkAssetgArr;
	private LayoutInflater mInflater;
	/**
	 * Static and shared by every instance; getView sets it and then reads it back while building
	 * the image URL.
	 */
	private static int widthOfPoster;
	private static int heightOfPoster;

	public SearchResultAdapter(Context context,
			ArrayList<QuarkAssetView> quarkAssetgArr) {
		this.context = context;
		this.quarkAssetgArr = quarkAssetgArr;
		this.mInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		width = HomeActivity.width;
		height = HomeActivity.height;

	}

	@Override
	public int getCount() {
		return quarkAssetgArr.size();
	}

	@Override
	public Object getItem(int position) {
		return quarkAssetgArr.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_search, parent,
					false);
			holder = new ViewHolder();
			holder.poster = (ImageView) convertView.findViewById(R.id.iv_search_list_item_poster);
			holder.title = (TextView) convertView
					.findViewById(R.id.tv_search_list_item_tite);
			holder.originalTitle = (TextView) convertView
					.findViewById(R.id.tv_search_list_item_original_title);
			holder.madeYear = (TextView) convertView
					.findViewById(R.id.tv_search_list_item_madeYear);
			holder.imdbRate = (TextView) convertView
					.findViewById(R.id.tv_search_list_item_imdbRate);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Ratios are parsed on each call; a resource that is not a number throws
		// NumberFormatException.
		float assetImageViewWidth = Float.parseFloat(context.getResources().getString(R.string.assetImageViewWidth));
		float assetImageViewHeight = Float.parseFloat(context.getResources().getString(R.string.assetImageViewHeight));
		// Landscape sizes from the height and portrait from the width; when the two are equal
		// neither branch runs and the last computed size is kept.
		if (HomeActivity.width > HomeActivity.height) {

			LinearLayout.LayoutParams lp_assetImageView = new LinearLayout.LayoutParams(
					(int) (HomeActivity.height * assetImageViewWidth ),
					(int) (HomeActivity.height * assetImageViewHeight ));
			holder.poster.setLayoutParams(lp_assetImageView);
			widthOfPoster = (int) (HomeActivity.height * assetImageViewWidth);
			heightOfPoster = (int) (HomeActivity.height * assetImageViewHeight);

		}
		
		if (HomeActivity.width < HomeActivity.height) {

			LinearLayout.LayoutParams lp_assetImageView = new LinearLayout.LayoutParams(
					(int) (HomeActivity.width * assetImageViewWidth ),
					(int) (HomeActivity.width * assetImageViewHeight ));
			holder.poster.setLayoutParams(lp_assetImageView);
			widthOfPoster = (int) (HomeActivity.width * assetImageViewWidth);
			heightOfPoster = (int) (HomeActivity.width * assetImageViewHeight);

		}
		
		// Even positions get the epgOddRow colour and odd positions epgEvenRow. The poster
		// background colour shows around or behind the image.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.color.epgOddRow);
			holder.poster.setBackgroundResource(R.color.epg_text_color);
		} else {
			convertView.setBackgroundResource(R.color.epgEvenRow);
			holder.poster.setBackgroundResource(R.color.epg_text_color_trans);

		}

		holder.title.setText(quarkAssetgArr.get(position).getTitle());
		holder.originalTitle.setText(quarkAssetgArr.get(position).getOriginalName());
		// Concatenating with "" makes a String, so setText(CharSequence) is used; a null value is
		// shown as the text "null".
		holder.madeYear.setText("" + quarkAssetgArr.get(position).getMadeYear());
		holder.imdbRate.setText("" + quarkAssetgArr.get(position).getImdbRate());
		
		// Any path starting with "/yetiskin/" loads one fixed image id at the cell's size instead
		// of the asset's own poster, whatever its posterUrl is.
		if (quarkAssetgArr.get(position).getPath().startsWith("/yetiskin/")) {

			ImageLoader.getInstance().displayImage(
					QuarkConfigurations.IMAGE_BASE_URL + "100" + "/" + widthOfPoster + "x" + heightOfPoster + "/"
							+ "54c11cc4fbead322b48a3bac",
							holder.poster, IxreRelBLUApplication.assetOptions,
					IxreRelBLUApplication.animateFirstListener);
		}

		// Every other path loads its own poster, but only when a poster path exists.
		if (!quarkAssetgArr.get(position).getPath().startsWith("/yetiskin/")
				&& quarkAssetgArr.get(position).getPosterUrl() != null) {

			ImageLoader.getInstance().displayImage(
					QuarkConfigurations.IMAGE_BASE_URL + "100" + "/" + widthOfPoster + "x" + heightOfPoster + "/"
							+ quarkAssetgArr.get(position).getPosterUrl(),
							holder.poster, IxreRelBLUApplication.assetOptions,
					IxreRelBLUApplication.animateFirstListener);
		}

		// With no poster path, a row not under "/yetiskin/" cancels any pending load and clears
		// the image. This stops a recycled row from showing, or later receiving, the previous
		// row's poster. In every case the error drawable then replaces the striped background
		// colour.
		if (quarkAssetgArr.get(position).getPosterUrl() == null) {

			if (!quarkAssetgArr.get(position).getPath().startsWith("/yetiskin/")) {
				ImageLoader.getInstance().cancelDisplayTask(holder.poster);
				holder.poster.setImageDrawable(null);
			}
			holder.poster.setBackgroundResource(R.drawable.ic_error);

		}

		return convertView;

	}

	static class ViewHolder {
		ImageView poster;
		TextView title;
		TextView originalTitle;
		TextView madeYear;
		TextView imdbRate;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * The list is sorted before the notify call so the refresh reads the new order.
	 */
	public void notifyDataSetChangedForName() {
		Collections.sort(quarkAssetgArr,
				new AssetViewComparatorByName());

		super.notifyDataSetChanged();
	}

	public void notifyDataSetChangedForYear() {
		Collections.sort(quarkAssetgArr,
				new AssetViewComparatorByYear());

		super.notifyDataSetChanged();
	}

	public void notifyDataSetChangedForImdb() {
		Collections.sort(quarkAssetgArr,
				new AssetViewComparatorByImdb());

		super.notifyDataSetChanged();
	}

}
