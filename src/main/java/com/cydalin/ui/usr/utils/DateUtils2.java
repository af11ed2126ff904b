package com.cydalin.ui.usr.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Dates of the message lists: a message's create time (milliseconds, -1 when unknown) as a
 * calendar in the device's time zone, and the day tests and time text its rows show.
 */
public class DateUtils2 {

    /**
     * Null for an unknown (negative) time.
     */
    public static GregorianCalendar toCalendar(long millis) {
        if (millis < 0) {
            return null;
        }
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    public static boolean isSameDay(Calendar a, Calendar b) {
        return a != null && b != null
                && a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isToday(Calendar date) {
        return isSameDay(date, Calendar.getInstance());
    }

    /**
     * Hours and minutes, e.g. "09:05".
     */
    public static String formatTime(Calendar date) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date.getTime());
    }
}
