/*
 * Drives a horizontal time ruler: setRange fills a list of half-hour marks, getView labels each
 * one as HH:mm, and gallery scrolls are passed to the optional EpgHourAdapterListener, while
 * selections are ignored.
 */
package com.ixrerel.blu.androidutil.epg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixrerel.blu.android.R;
import com.syrelio.androidutil.GalleryView;
import com.syrelio.androidutil.GalleryViewAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EpgHourAdapter implements GalleryViewAdapter {

	private Context theContext = null;
	private LayoutInflater inflater = null;
	private ArrayList<Date> hourList = null;
	private SimpleDateFormat dateFormatHour = null;
	private EpgHourAdapterListener listener = null;
	
	public EpgHourAdapter(Context context, EpgHourAdapterListener l) {
		theContext = context;
		inflater = (LayoutInflater)theContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dateFormatHour = new SimpleDateFormat("HH:mm", new Locale("tr", "TR"));
		hourList = new ArrayList<Date>();
		listener = l;
	}
	
	/**
	 * Both bounds are cut to the whole hour and the end is excluded. For example, 08:45 to 11:10
	 * becomes 08:00 to 11:00 and yields six marks, from 08:00 through 10:30.
	 */
	public void setRange(long rangeMin, long rangeMax) {
		hourList.clear();
		Date minDate = new Date(rangeMin);
		Date maxDate = new Date(rangeMax);
		Calendar sCal = Calendar.getInstance();
		Calendar eCal = Calendar.getInstance();
		sCal.setTime(minDate);
		sCal.set(Calendar.MINUTE, 0);
		sCal.set(Calendar.SECOND, 0);
		sCal.set(Calendar.MILLISECOND, 0);
		eCal.setTime(maxDate);
		eCal.set(Calendar.MINUTE, 0);
		eCal.set(Calendar.SECOND, 0);
		eCal.set(Calendar.MILLISECOND, 0);
		// Setting the computed time back makes the calendar settle the truncated fields before the
		// loop starts adding minutes.
		sCal.setTime(sCal.getTime());
		while(sCal.getTimeInMillis() < eCal.getTimeInMillis()) {
			Date daydate = new Date(sCal.getTime().getTime());
			hourList.add(daydate);
			// Marks are 30 minutes apart, yet each view is sized by the epgWidthPerHour dimension.
			sCal.add(Calendar.MINUTE, 30);
		}		
	}
	
	@Override
	public int getCount(GalleryView g) {
		return hourList.size();
	}

	@Override
	public int getViewWidth(GalleryView g, int position) {
		return theContext.getResources().getDimensionPixelSize(R.dimen.epgWidthPerHour);
	}

	@Override
	public View getView(GalleryView g, int i, View convertView) {
		View theView = convertView;		
		// Views are recycled without a holder, so the label view is looked up again on each bind.
		if (theView == null) {
			theView = inflater.inflate(R.layout.epg_item_hour, g, false);
		}
		Date date = hourList.get(i);
		TextView text = (TextView)theView.findViewById(R.id.textView_hour);
		text.setText(dateFormatHour.format(date));
		   		
		return theView;
	}

	@Override
	public void onViewSelected(GalleryView g, int i) { }

	@Override
	public void onGalleryViewScrolled(GalleryView g, int i) {
		// Scroll reports are dropped when no listener was given.
		if (listener != null) {
			listener.onHourGalleryScrolled(i);
		}
	}

	
	
}
