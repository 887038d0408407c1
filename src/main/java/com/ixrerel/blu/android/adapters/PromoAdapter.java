/*
 * Supplies ViewPager pages, one per promoted asset, each showing a poster sized to the screen's
 * shorter side with the asset title below it. instantiateItem inflates a fresh page each time,
 * sizes the poster, starts the image load, wires a click that passes the asset to
 * HomePagesFragment.createQuarkAssetDetailRequest, adds the page to the container and returns it
 * as the page key. isViewFromObject matches a page by identity and destroyItem removes that same
 * view.
 */
package com.ixrerel.blu.android.adapters;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrerel.blu.android.HomeActivity;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.applications.IxreRelBLUApplication;
import com.ixrerel.blu.android.fragments.HomePagesFragment;
import com.ixrerel.blu.android.models.QuarkAssetView;
import com.ixrerel.blu.android.utils.QuarkConfigurations;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PromoAdapter extends PagerAdapter {
	Context ctx;
	ArrayList<QuarkAssetView> promoList;

	/**
	 * These hold only the views and size of the page created last; each instantiateItem call
	 * overwrites them.
	 */
	private TextView title;
	private ImageView poster;
	private int widthOfPoster;
	private int heightOfPoster;

	public PromoAdapter(Context ctx, ArrayList<QuarkAssetView> promoList) {
		this.ctx = ctx;
		this.promoList = promoList;

	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getCount() {
		return promoList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The page is inflated with no parent and is attached by container.addView before it is
		// returned.
		View convertView = inflater.inflate(R.layout.item_promo, null);

		poster = (ImageView) convertView.findViewById(R.id.iv_asset_of_promo);
		title = (TextView) convertView.findViewById(R.id.tv_asset_of_promo_title);

		float promoAdapterHeight = Float.parseFloat(ctx.getResources()
				.getString(R.string.promoAdapterHeight));
		// Landscape: the poster is as wide as the screen height, and its height is that width
		// times the ratio. With height 1080 and a ratio of 0.5 that gives 1080x540, which is also
		// the size requested in the URL.
		if (HomeActivity.width > HomeActivity.height) {

			RelativeLayout.LayoutParams lp_assetImageView = new RelativeLayout.LayoutParams(
					HomeActivity.height,
					(int) (HomeActivity.height * promoAdapterHeight));
			poster.setLayoutParams(lp_assetImageView);
			widthOfPoster = HomeActivity.height;
			heightOfPoster = (int) (HomeActivity.height * promoAdapterHeight);

		}

		if (HomeActivity.width < HomeActivity.height) {

			RelativeLayout.LayoutParams lp_assetImageView = new RelativeLayout.LayoutParams(
					HomeActivity.width,
					(int) (HomeActivity.width * promoAdapterHeight));
			poster.setLayoutParams(lp_assetImageView);

			widthOfPoster = HomeActivity.width;
			heightOfPoster = (int) (HomeActivity.width * promoAdapterHeight);

		}


		if (promoList.get(position).getPosterUrl() != null) {
			
			// The size requested in the URL matches the size given to the view, so the image comes
			// in at display size.
			ImageLoader.getInstance().displayImage(
					QuarkConfigurations.IMAGE_BASE_URL + "100" + "/"
							+ widthOfPoster + "x" + heightOfPoster + "/"
							+ promoList.get(position).getPosterUrl(), poster,
					IxreRelBLUApplication.promoOptions,
					IxreRelBLUApplication.animateFirstListener);

		}

		if (promoList.get(position).getPosterUrl() == null) {
			poster.setBackgroundResource(R.drawable.ic_error);

		}

		title.setText(promoList.get(position).getTitle());
		
		
		// Position is final so each page's listener opens its own asset, not the one in the shared
		// fields.
		poster.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				HomePagesFragment.createQuarkAssetDetailRequest(promoList.get(position));
				
			}
		});

		// ViewPager expects the page to be in the container before instantiateItem returns.
		container.addView(convertView);

		return convertView;
	}

	/**
	 * The object is the view returned by instantiateItem, so it can be cast and removed directly.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);

	}
}
