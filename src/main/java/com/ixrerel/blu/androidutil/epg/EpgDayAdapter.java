/*
 * Drives a horizontal day picker. setRange fills a list of local-midnight dates, and getView shows
 * each one either as day number, Turkish month and weekday, or as a single today label, and it
 * marks the position stored by setSelectedDayIndex. When the gallery reports a selection, the
 * chosen day's start time goes to the EpgDayAdapterListener, and getDayIndexFromTime maps a
 * timestamp back to its day slot. setListener must be called before any selection is reported,
 * because onViewSelected calls the listener directly.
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

public class EpgDayAdapter implements GalleryViewAdapter {

	private Context theContext = null;
	private LayoutInflater inflater = null;
	private ArrayList<Date> dayList = null;
	private SimpleDateFormat dateFormatMonth = null;
	private SimpleDateFormat dateFormatDay = null;
	private EpgDayAdapterListener listener = null;
	/**
	 * -1 means no day is marked as selected.
	 */
	private int selectedPosition = -1;
	
	public EpgDayAdapter(Context context) {
		theContext = context;
		inflater = (LayoutInflater)theContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dayList = new ArrayList<Date>();
		// Both formatters use the Turkish locale, so month and weekday names come out in Turkish
		// whatever the device language.
		dateFormatMonth = new SimpleDateFormat("MMMM", new Locale("tr", "TR"));
		dateFormatDay = new SimpleDateFormat("EEEE", new Locale("tr", "TR"));
	}
	
	public void setListener(EpgDayAdapterListener l) {
		listener = l;
	}
	
	/**
	 * Both bounds are cut to local midnight and the end day is included, and the old list is
	 * discarded. For example, 10:30 on the 1st to 02:00 on the 3rd gives three entries: the 1st,
	 * 2nd and 3rd at 00:00.
	 */
	public void setRange(long rangeMin, long rangeMax) {
		dayList.clear();
		Date minDate = new Date(rangeMin);
		Date maxDate = new Date(rangeMax);
		Calendar sCal = Calendar.getInstance();
		Calendar eCal = Calendar.getInstance();
		sCal.setTime(minDate);
		sCal.set(Calendar.HOUR_OF_DAY, 0);
		sCal.set(Calendar.MINUTE, 0);
		sCal.set(Calendar.SECOND, 0);
		sCal.set(Calendar.MILLISECOND, 0);
		eCal.setTime(maxDate);
		eCal.set(Calendar.HOUR_OF_DAY, 0);
		eCal.set(Calendar.MINUTE, 0);
		eCal.set(Calendar.SECOND, 0);
		eCal.set(Calendar.MILLISECOND, 0);
		sCal.setTime(sCal.getTime());
		while(sCal.getTimeInMillis() <= eCal.getTimeInMillis()) {
			Date daydate = new Date(sCal.getTime().getTime());
			dayList.add(daydate);
			// Adding a calendar day rather than a fixed 24 hours keeps each entry at midnight
			// across daylight-saving changes.
			sCal.add(Calendar.DAY_OF_MONTH, 1);
		}
	}
	
	@Override
	public int getCount(GalleryView g) {
		return dayList.size();
	}

	@Override
	public int getViewWidth(GalleryView g, int position) {
		// Every day cell has the same width.
		return theContext.getResources().getDimensionPixelSize(R.dimen.epgDayItemWidth);
	}

	@Override
	public View getView(GalleryView g, int i, View convertView) {
		View theView = convertView;
		ViewHolder holder = null;
		if (theView == null) {
			theView = inflater.inflate(R.layout.epg_item_day, g, false);
			holder = new ViewHolder();
			holder.dayOfMonth = (TextView)theView.findViewById(R.id.textView_dayOfMonth);
			holder.month = (TextView)theView.findViewById(R.id.textView_month);
			holder.dayOfWeek = (TextView)theView.findViewById(R.id.textView_dayOfWeek);
			holder.today = (TextView)theView.findViewById(R.id.textView_today);
			holder.selected = theView.findViewById(R.id.view_selected);
			theView.setTag(holder);
		}
		else {
			holder = (ViewHolder)theView.getTag();
		}
		Date date = dayList.get(i);
		Calendar calDay = Calendar.getInstance();
		calDay.setTime(date);
		Calendar calNow = Calendar.getInstance(Util.TIMEZONE_LOCAL);
		// Today is matched on year, month and day fields, with now read in Util.TIMEZONE_LOCAL and
		// the entry in the default zone. A match hides the date texts and shows only the today
		// label.
		if (calNow.get(Calendar.YEAR) == calDay.get(Calendar.YEAR) && 
				calNow.get(Calendar.MONTH) == calDay.get(Calendar.MONTH) && 
				calNow.get(Calendar.DAY_OF_MONTH) == calDay.get(Calendar.DAY_OF_MONTH)) {
			holder.dayOfMonth.setVisibility(View.INVISIBLE);
			holder.month.setVisibility(View.INVISIBLE);
			holder.dayOfWeek.setVisibility(View.INVISIBLE);
			holder.today.setVisibility(View.VISIBLE);
		}
		else {
			holder.dayOfMonth.setVisibility(View.VISIBLE);
			holder.month.setVisibility(View.VISIBLE);
			holder.dayOfWeek.setVisibility(View.VISIBLE);
			holder.today.setVisibility(View.INVISIBLE);
			holder.dayOfMonth.setText("" + calDay.get(Calendar.DAY_OF_MONTH));
			holder.month.setText(dateFormatMonth.format(date));
			holder.dayOfWeek.setText(dateFormatDay.format(date));
		}

		// The marker is set on every bind, so a recycled cell does not keep another day's
		// highlight.
		if (selectedPosition == i) {
			holder.selected.setVisibility(View.VISIBLE);
		}
		else {
			holder.selected.setVisibility(View.INVISIBLE);
		}
		
		return theView;
	}
	
	@Override
	public void onViewSelected(GalleryView g, int i) {
		// A negative position, meaning no selection, is ignored.
		if (i >= 0) {
			Date date = dayList.get(i);
			long time = date.getTime();
			listener.onDaySelected(i, time);
		}
	}

	@Override
	public void onGalleryViewScrolled(GalleryView g, int i) {
	}
	
	/**
	 * This only records the index; the marker shows once the gallery asks for the views again.
	 */
	public void setSelectedDayIndex(int n) {
		selectedPosition = n;
	}
	
	public int getSelectedDayIndex() {
		return selectedPosition;
	}
	
	/**
	 * Scans from the last day back and returns the slot whose start is at or before time and less
	 * than about 24 hours earlier. For example, a time 3,600,000 ms after entry 2's midnight
	 * returns 2; an empty list or a time outside every slot gives -1.
	 */
	public int getDayIndexFromTime(long time) {
		if (dayList.size() > 0) {
			for (int n=dayList.size()-1;n>=0;n--) {
				Date d = dayList.get(n);
				long t = d.getTime();
				if (time >= t && time < t + 60*60*1000*24 - 1) {
					return n;
				}				
			}
		}
		return -1;
	}
	
	private static class ViewHolder {
		TextView dayOfMonth;
		TextView month;
		TextView dayOfWeek;
		TextView today;
		View selected;
	}

}
