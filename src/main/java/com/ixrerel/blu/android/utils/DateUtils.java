/*
 * Parses and formats date strings for display, mostly through parseWithPattern, which builds a
 * SimpleDateFormat in the app language from LocaleHelper and returns the current time when parsing
 * fails. The display methods then read fields through a Calendar or a second formatter, both in
 * the device default time zone, so an input offset is converted to local time before the day,
 * weekday or hour is taken. A separate group handles guide program times in Locale.US, with
 * durations measured from the epoch in UTC. Each formatter is created per call and none is stored.
 */
package com.ixrerel.blu.android.utils;

import app.core.LocaleHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    public static String formatDayMonth(String inputString) {
        // The trailing Z accepts a numeric offset such as +0300. A string without one fails to
        // parse, and the current moment is shown instead.
        Date date = parseWithPattern(inputString, "yyyy-MM-dd HH:mm:ssZ");

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int dayNumber = calendar.get(Calendar.DATE);
        String month = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, new Locale(LocaleHelper.getInstance().getLanguageCode()));
        // Gives the day number, a space and the full month name in the app language, with no zero
        // padding.
        return String.format(new Locale(LocaleHelper.getInstance().getLanguageCode()), "%d %s", dayNumber, month);
    }

    public static String formatDotDate(String date) {
        // Here 'Z' is a quoted literal, so no offset is applied: parsing and formatting both use
        // the device zone and the day stays as written. Any failure, a null input included, is
        // caught and yields an empty string.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        try {
            Date parsedDate = simpleDateFormat.parse(date);
            SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
            return formatter.format(parsedDate);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    public static Date currentDate() {
        Calendar calendar = Calendar.getInstance();
        long date = calendar.getTimeInMillis();
        Date today = new Date(date);
        return today;
    }

    public static String formatTimeWithOffset(String dateToConvert, int offsetSeconds) {
        Date date = parseWithPattern(dateToConvert, "yyyy-MM-dd HH:mm:ssZ");
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", new Locale(LocaleHelper.getInstance().getLanguageCode()));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // With an offset of 900 a parsed 21:30 becomes 21:45, and a negative offset moves the time
        // back. Crossing midnight simply wraps the HH:mm result.
        calendar.add(Calendar.SECOND, offsetSeconds);

        return format.format(calendar.getTime());
    }

    public static String formatWeekdayTime(String dateToConvert) {
        Date date = parseWithPattern(dateToConvert, "yyyy-MM-dd HH:mm:ssZ");
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", new Locale(LocaleHelper.getInstance().getLanguageCode()));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        String weekDay = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, new Locale(LocaleHelper.getInstance().getLanguageCode()));

        return weekDay + " " + format.format(date);
    }

    public static String formatIsoDay(String inputString) {
        Date date = parseWithPattern(inputString, "yyyy-MM-dd HH:mm:ssZ");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", new Locale(LocaleHelper.getInstance().getLanguageCode()));
        return format.format(date);
    }

    public static long toMillis(String inputString) {
        // Returns midnight of the given day in the device time zone. An unparseable string returns
        // the current time in milliseconds through the fallback.
        Date date = parseWithPattern(inputString, "yyyy-MM-dd");
        return date.getTime();
    }

    public static String formatWeekdayMonthDay(String inputString) {
        Date date = parseWithPattern(inputString, "yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        String weekDay = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, new Locale(LocaleHelper.getInstance().getLanguageCode()));
        String month = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, new Locale(LocaleHelper.getInstance().getLanguageCode()));
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // The result is the weekday, a comma, the month name, a space and the day number, all in
        // the app language.
        return String.format(new Locale(LocaleHelper.getInstance().getLanguageCode()), "%s, %s %d", weekDay, month, day);
    }

    public static String currentUtcTimestamp() {
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // Pinning the zone to UTC is what makes the literal Z suffix correct, and Locale.US keeps
        // the digits ASCII whatever the app language.
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date now = new Date();
        return utcFormat.format(now);
    }

    public static long startOfTodayMillis() {
        Calendar calendar = Calendar.getInstance();
        // Clearing HOUR_OF_DAY rather than HOUR gives midnight in the device zone whatever the
        // AM/PM field holds.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date startOfToday = calendar.getTime();

        return startOfToday.getTime();
    }

    // Falls back to the current date when the input cannot be parsed
    public static Date parseWithPattern(String inputString, String pattern) {
        Date date = new Date();
        try {
            // A null input throws NullPointerException rather than ParseException, so it is not
            // caught here and does not fall back.
            date = new SimpleDateFormat(pattern, new Locale(LocaleHelper.getInstance().getLanguageCode())).parse(inputString);
        } catch (ParseException e) {
            e.getLocalizedMessage();
        }
        return date;
    }

    public static Date parseDay(String inputString) {
        return parseWithPattern(inputString, "yyyy-MM-dd");
    }

    /**
     * The current moment, as currentDate.
     */
    public static Date now() {
        return currentDate();
    }

    /**
     * The current moment as a UTC timestamp string, as currentUtcTimestamp (used for stats
     * session start dates).
     */
    public static String getCurrentDate() {
        return currentUtcTimestamp();
    }

    // Program times of the legacy live TV guide: start "yyyy-MM-dd'T'HH:mm:ss" in the device time
    // zone, duration "HH:mm:ss:SS".

    /**
     * The start time of a guide program as a Date, or null when it cannot be parsed.
     */
    public static Date getStartTimeInDateFormat(String startTime) {
        if (startTime == null) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(startTime);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The start time of a guide program as "HH:mm", or "" when it cannot be parsed.
     */
    public static String getStartTimeInFormat(String startTime) {
        Date start = getStartTimeInDateFormat(startTime);
        return start == null ? "" : new SimpleDateFormat("HH:mm", Locale.US).format(start);
    }

    /**
     * The end time (start plus duration) of a guide program as "HH:mm", or "" without a start.
     */
    public static String getEndTimeInFormat(Date start, String duration) {
        if (start == null) {
            return "";
        }
        // An unparseable or null duration adds 0, so the end time equals the start time.
        Date end = new Date(start.getTime() + durationMillis(duration));
        return new SimpleDateFormat("HH:mm", Locale.US).format(end);
    }

    /**
     * Whether a guide program is on air now (started and not yet over), so it can be restarted.
     */
    public static boolean getIsTimeForStartOver(String startTime, String duration) {
        Date start = getStartTimeInDateFormat(startTime);
        if (start == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        // The interval is half-open: this is true exactly at the start millisecond and false from
        // start plus duration onwards. An unparseable duration makes it always false.
        return now >= start.getTime() && now < start.getTime() + durationMillis(duration);
    }

    /**
     * A guide duration "HH:mm:ss:SS" in milliseconds (the last field as milliseconds); 0 when it
     * cannot be parsed.
     */
    private static long durationMillis(String duration) {
        if (duration == null) {
            return 0;
        }
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss:SS", Locale.US);
        // Parsing in UTC makes the Date's epoch millis equal the duration itself, so "01:30:00:00"
        // gives 5,400,000. SS is a plain millisecond count, so "00:00:01:50" gives 1,050, not
        // 1,500.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(duration).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
