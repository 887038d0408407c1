/*
 * Lists live TV channels with each channel's logo and its current programme name and time span,
 * from a ChannelList passed to the constructor. getView reuses rows through a ViewHolder tag. It
 * sizes a square logo and its margins from the shorter screen side and colours rows in stripes
 * whose pattern depends on orientation. It then fills the text from the channel's program or with
 * a placeholder, and loads the logo from its URL.
 */
package com.ixrerel.blu.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrerel.blu.android.HomeActivity;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.applications.IxreRelBLUApplication;
import com.ixrerel.blu.android.utils.DateUtils;
import com.syrelio.ott.ChannelList;
import com.nostra13.universalimageloader.core.ImageLoader;

public class LiveTvChannelListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private ChannelList channelList;
	public static int selectedProgramIndex;
	public static int width;
	public static int height;

	/**
	 * Keeps the ChannelList by reference, so getCount and getView follow any change to its
	 * channels list.
	 */
	public LiveTvChannelListAdapter(Context context, ChannelList channelList) {
		this.context = context;
		this.channelList = channelList;
		this.mInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		width = HomeActivity.width;
		height = HomeActivity.height;
	}

	@Override
	public int getCount() {
		return channelList.channels.size();
	}

	@Override
	public ChannelList.Channel getItem(int position) {
		return channelList.channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_live_channel, parent,
					false);

			holder = new ViewHolder();
			holder.logo = (ImageView) convertView
					.findViewById(R.id.iv_live_channel_logo);
			holder.time = (TextView) convertView
					.findViewById(R.id.tv_live_channel_prog_time);
			holder.title = (TextView) convertView
					.findViewById(R.id.tv_live_channel_prog_name);
			holder.logoFrame = (FrameLayout) convertView
					.findViewById(R.id.fl_live_channel);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both ratios are parsed from string resources on every getView call; a value that is not
		// a number throws NumberFormatException.
		float liveTvChannelListAdapterWidthHeight = Float
				.parseFloat(context.getResources().getString(
						R.string.liveTvChannelListAdapterWidthHeight));
		float liveTvChannelListAdapterMargin = Float
				.parseFloat(context.getResources().getString(
						R.string.liveTvChannelListAdapterMargin));
		// Starts as null and is set only in the landscape or the portrait branch, so it stays null
		// when width equals height.
		FrameLayout.LayoutParams lp_logo = null;
		if (HomeActivity.width > HomeActivity.height) {
			lp_logo = new FrameLayout.LayoutParams(
					(int) (HomeActivity.height * liveTvChannelListAdapterWidthHeight),
					(int) (HomeActivity.height * liveTvChannelListAdapterWidthHeight));
			lp_logo.setMargins(
					(int) (HomeActivity.height * liveTvChannelListAdapterMargin),
					(int) (HomeActivity.height * liveTvChannelListAdapterMargin),
					(int) (HomeActivity.height * liveTvChannelListAdapterMargin),
					(int) (HomeActivity.height * liveTvChannelListAdapterMargin));
			// In landscape the stripes change every two rows: positions 0 and 1 get the even
			// colour and positions 2 and 3 the odd colour. Position 5 gives 5 % 4 = 1, so it is
			// even-coloured.
			if (position % 4 == 0 || position % 4 == 1) {
				convertView.setBackgroundResource(R.color.epgEvenRow);
				holder.logoFrame
						.setBackgroundResource(R.color.epg_text_color);
			} else {
				convertView.setBackgroundResource(R.color.epgOddRow);
				holder.logoFrame
						.setBackgroundResource(R.color.epg_text_color_trans);
			}
		}

		if (HomeActivity.width < HomeActivity.height) {
			lp_logo = new FrameLayout.LayoutParams(
					(int) (HomeActivity.width * liveTvChannelListAdapterWidthHeight),
					(int) (HomeActivity.width * liveTvChannelListAdapterWidthHeight));
			lp_logo.setMargins(
					(int) (HomeActivity.width * liveTvChannelListAdapterMargin),
					(int) (HomeActivity.width * liveTvChannelListAdapterMargin),
					(int) (HomeActivity.width * liveTvChannelListAdapterMargin),
					(int) (HomeActivity.width * liveTvChannelListAdapterMargin));

			// In portrait the stripes change on every row, so position 3 gets the odd colour.
			if (position % 2 == 0) {
				convertView.setBackgroundResource(R.color.epgEvenRow);
				holder.logoFrame
						.setBackgroundResource(R.color.epg_text_color);
			} else {
				convertView.setBackgroundResource(R.color.epgOddRow);
				holder.logoFrame
						.setBackgroundResource(R.color.epg_text_color_trans);
			}
		}

		// The end time comes from the programme's start time and duration through DateUtils, and
		// the row shows "start - end".
		if (channelList.channels.get(position).program != null) {

			String startTime = DateUtils
					.getStartTimeInFormat(channelList.channels.get(position).program.startTime);
			String endTime = DateUtils.getEndTimeInFormat(DateUtils
					.getStartTimeInDateFormat(channelList.channels.get(position).program.startTime), channelList.channels
					.get(position).program.duration);

			holder.title.setText(channelList.channels.get(position).program.name);

			holder.time.setText(new StringBuilder(String.valueOf(startTime)).append(" - "
					+ endTime).toString());

		}

		// A channel with no current program shows the same fixed placeholder text in both the name
		// and the time fields.
		if (channelList.channels.get(position).program == null) {
			holder.title.setText("Bilgi Yok");
			holder.time.setText("Bilgi Yok");

		}

		// The logo URL is used as it is, with no size segment, unlike the poster URLs in the other
		// adapters.
		ImageLoader.getInstance().displayImage(
				channelList.channels.get(position).logoURL, holder.logo,
				IxreRelBLUApplication.channelLogoOptions,
				IxreRelBLUApplication.animateFirstListener);
		// Scale type and size are set again on every call, because a recycled row may have been
		// laid out for another channel.
		holder.logo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		holder.logo.setLayoutParams(lp_logo);

		return convertView;

	}

	static class ViewHolder {
		ImageView logo;
		TextView title;
		TextView time;
		FrameLayout logoFrame;
	}

}
