package com.ixrerel.blu.androidutil.epg;

import android.content.Context;
import android.util.TypedValue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers of the EPG views: the time zone the guide is shown in, parsing of program start times
 * and durations, and dp to pixel conversion.
 */
public final class Util {
	/** The device's time zone: program start times are given and shown in it. */
	public static final TimeZone TIMEZONE_LOCAL = TimeZone.getDefault();

	private Util() {
	}

	/** Parses a start time such as "2015-03-01T20:30:00" in the local time zone; null if invalid. */
	public static Date parseDateTime(String value, String pattern) {
		if (value == null) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(TIMEZONE_LOCAL);
		try {
			return format.parse(value);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Parses a duration such as "01:30:00:00" into a Date whose getTime() is the length in
	 * milliseconds (read in UTC, so no zone offset is added); zero length if invalid.
	 */
	public static Date parseDuration(String value, String pattern) {
		if (value == null) {
			return new Date(0);
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		format.setLenient(true);
		try {
			return format.parse(value);
		} catch (ParseException e) {
			return new Date(0);
		}
	}

	public static int getPixelFromDP(Context context, int dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics()));
	}
}
