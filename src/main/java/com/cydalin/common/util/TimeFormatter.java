package com.cydalin.common.util;

import java.util.Date;

/**
 * Times of day, "HH:mm".
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    public static String format(int hour, int minute) {
        return DateUtils.formatTime(hour, minute);
    }

    /**
     * Reads "HH:mm" or "HH:mm:ss" (on 1 January 1970, local time), or a full date and time; null
     * when it fits none.
     */
    public static Date parse(String time) {
        if (time == null) {
            return null;
        }
        String s = time.trim();
        for (String pattern : new String[]{"HH:mm:ss", "HH:mm"}) {
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat(pattern, java.util.Locale.US);
            f.setLenient(false);
            java.text.ParsePosition pos = new java.text.ParsePosition(0);
            Date d = f.parse(s, pos);
            if (d != null && pos.getIndex() == s.length()) {
                return d;
            }
        }
        return DateUtils.parseDate(s);
    }
}
