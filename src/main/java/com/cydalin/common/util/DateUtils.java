package com.cydalin.common.util;

import android.text.TextUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date rules of the cloud data: times are "yyyy-MM-dd HH:mm:ss" (or ISO-8601 with an offset),
 * days are "yyyy-MM-dd", times of day "HH:mm:ss". All in the phone's time zone.
 */
public final class DateUtils {
    public static final String DAY_PATTERN = "yyyy-MM-dd";
    public static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /** Tried in this order by parseDate. */
    private static final String[] PARSE_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd HH:mm",
            DAY_PATTERN
    };

    private DateUtils() {
    }

    /**
     * Reads a time or a day, or null when the text fits none of the known forms.
     */
    public static Date parseDate(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        String s = text.trim();
        for (String pattern : PARSE_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            try {
                ParsePosition pos = new ParsePosition(0);
                Date d = format.parse(s, pos);
                if (d != null && pos.getIndex() == s.length()) {
                    return d;
                }
            } catch (IllegalArgumentException e) {
                // this form does not fit; try the next
            }
        }
        return null;
    }

    public static Date parse(String text) {
        return parseDate(text);
    }

    public static Date parseTime(String text) {
        return parseDate(text);
    }

    /**
     * The day of the date, "yyyy-MM-dd".
     */
    public static String formatDate(Date date) {
        return date == null ? null : new SimpleDateFormat(DAY_PATTERN, Locale.US).format(date);
    }

    public static String formatDate(long millis) {
        return formatDate(new Date(millis));
    }

    /**
     * The day of a time given as text; the text as it is when it cannot be read.
     */
    public static String formatDate(String time) {
        Date d = parseDate(time);
        return d == null ? time : formatDate(d);
    }

    /**
     * "HH:mm" from an hour and a minute; hours past 23 stay as they are (a time of the next day).
     */
    public static String formatTime(int hour, int minute) {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    /**
     * "HH:mm:ss" of a second of the day.
     */
    public static String toTimeString(int secondsOfDay) {
        return String.format(Locale.US, "%02d:%02d:%02d",
                secondsOfDay / 3600, (secondsOfDay % 3600) / 60, secondsOfDay % 60);
    }

    public static String toDayTimeString(int secondsOfDay) {
        return toTimeString(secondsOfDay);
    }

    /**
     * The current time, "yyyy-MM-dd HH:mm:ss".
     */
    public static String now() {
        return new SimpleDateFormat(TIME_PATTERN, Locale.US).format(new Date());
    }

    /**
     * Today, "yyyy-MM-dd".
     */
    public static String today() {
        return formatDate(new Date());
    }

    public static boolean isSameDay(Date a, Date b) {
        if (a == null || b == null) {
            return false;
        }
        Calendar ca = Calendar.getInstance();
        ca.setTime(a);
        Calendar cb = Calendar.getInstance();
        cb.setTime(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isSameDay(String a, String b) {
        return isSameDay(parseDate(a), parseDate(b));
    }

    public static boolean isSameDay(long a, long b) {
        return isSameDay(new Date(a), new Date(b));
    }

    /**
     * True when the day is today or later, so there is no newer day to go to.
     */
    public static boolean isLatestDay(String day) {
        Date d = parseDate(day);
        if (d == null) {
            return false;
        }
        return isSameDay(d, new Date()) || d.after(new Date());
    }

    public static boolean isPast(long millis) {
        return millis < System.currentTimeMillis();
    }

    /**
     * True when the time has passed. No time means no expiry; a time that cannot be read counts as
     * expired.
     */
    public static boolean isExpired(String time) {
        if (TextUtils.isEmpty(time)) {
            return false;
        }
        Date d = parseDate(time);
        return d == null || isPast(d.getTime());
    }
}
