package com.cydalin.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class DateTimeUtils {

    private DateTimeUtils() {
    }

    /**
     * Reads an ISO-8601 time such as "2020-01-01T08:00:00+08:00" (also the other forms of
     * DateUtils.parseDate).
     */
    public static Date parseDate(String iso8601) {
        return DateUtils.parseDate(iso8601);
    }

    /**
     * Times of day ("HH:mm" or "HH:mm:ss") in the 12-hour form with AM/PM of the phone's language,
     * joined by ", "; null when there is none or one cannot be read.
     */
    public static String convertTimeWithAP(List<String> times) {
        if (times == null || times.isEmpty()) {
            return null;
        }
        SimpleDateFormat out = new SimpleDateFormat("a hh:mm", Locale.getDefault());
        StringBuilder sb = new StringBuilder();
        for (String t : times) {
            Date d = TimeFormatter.parse(t);
            if (d == null) {
                return null;
            }
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(out.format(d));
        }
        return sb.toString();
    }
}
