package com.ixrerel.blu.android.utils;

import app.core.LocaleHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    /**
     * Expects "yyyy-MM-dd HH:mm:ssZ" with an offset such as +0300. Gives the day number and the
     * long month name in the app language, such as 5 followed by the month.
     */
    public static String formatDayMonth(String inputString) {
        Date date = parseWithPattern(inputString, "yyyy-MM-dd HH:mm:ssZ");

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int dayNumber = calendar.get(Calendar.DATE);
        String month = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, new Locale(LocaleHelper.getInstance().getLanguageCode()));
        return String.format(new Locale(LocaleHelper.getInstance().getLanguageCode()), "%d %s", dayNumber, month);
    }

    public static String formatDotDate(String date) {
        // The quoted 'Z' matches a literal letter, so no offset is read and the time is taken in
        // the default zone. Any failure returns "".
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

    /**
     * offsetSeconds is added after parsing, so 5400 turns 20:00 into 21:30. The output is HH:mm in
     * the default time zone.
     */
    public static String formatTimeWithOffset(String dateToConvert, int offsetSeconds) {
        Date date = parseWithPattern(dateToConvert, "yyyy-MM-dd HH:mm:ssZ");
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", new Locale(LocaleHelper.getInstance().getLanguageCode()));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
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

    /**
     * Gives midnight of the given day in the default time zone. Unparsable input yields the
     * current time instead.
     */
    public static long toMillis(String inputString) {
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

        return String.format(new Locale(LocaleHelper.getInstance().getLanguageCode()), "%s, %s %d", weekDay, month, day);
    }

    public static String currentUtcTimestamp() {
        // Locale.US keeps ASCII digits whatever the app language is, and the UTC zone makes the
        // literal Z suffix true.
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date now = new Date();
        return utcFormat.format(now);
    }

    /**
     * Local midnight of today in the device's default time zone.
     */
    public static long startOfTodayMillis() {
        Calendar calendar = Calendar.getInstance();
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
            // A fresh SimpleDateFormat is made on every call because that class is not
            // thread-safe. The app language sets the parse locale.
            date = new SimpleDateFormat(pattern, new Locale(LocaleHelper.getInstance().getLanguageCode())).parse(inputString);
        } catch (ParseException e) {
            // The exception is dropped, so callers cannot tell the fallback date from a parsed
            // one.
            e.getLocalizedMessage();
        }
        return date;
    }

    public static Date parseDay(String inputString) {
        return parseWithPattern(inputString, "yyyy-MM-dd");
    }
}
