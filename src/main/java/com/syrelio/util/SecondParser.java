/*
 * Turns colon-separated time strings into integers: every field but the last multiplies the
 * running total by 60 before being added, and the last field uses the caller's factor.
 */
package com.syrelio.util;

public class SecondParser
{
	/**
	 * For secondsFromTime, "1:02:03" gives (1*60+2)*60+3 = 3723. Null or empty input logs a
	 * warning and yields 0; a non-integer field makes parseInt throw.
	 */
	protected static int timeFromTime (String time, int factor)
	{
		int seconds = 0;
		if ((time != null) && !(time.equals(""))) {
			String[] fields = time.split(":");
			for (int index=0; index<fields.length; index++) {
				if (index < (fields.length-1)) {
					seconds *= 60;
					seconds += Integer.parseInt(fields[index]);
				}
				else {
					seconds *= factor;
					seconds += Integer.parseInt(fields[index]);
				}
			}
		}
		else {
			Log.write("WARNING: Empty time string, ignored");
		}
		return seconds;
	}

	public static int minutesFromTime (String time) {
		return (SecondParser.timeFromTime(time, 60));
	}
	
	public static int secondsFromTime (String time) {
		return (SecondParser.timeFromTime(time, 60));
	}

	public static int millisecondsFromTime (String time) {
		return (SecondParser.timeFromTime(time, 1000));
	}
	
}
