/*
 * Static helpers that render dates as ISO-8601 text with a fixed +08:00 suffix, and millisecond
 * durations as clock-style minutes and seconds.
 */
package com.cydalin.business.visitor.cloud;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeFormatUtils {

    // 例如：2019-05-23T00:00:00+08:00
    public static String formatIso8601(Date date) {
        // 时区直接写死为 +08:00
        String p = "yyyy-MM-dd'T'HH:mm:ss+08:00";
        SimpleDateFormat sdf = new SimpleDateFormat(p, Locale.getDefault());
        // Formatting in GMT+08:00 keeps the wall-clock digits in step with the literal +08:00
        // suffix.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return sdf.format(date);
    }

    // 例如：2019-05-23T23:59:59+08:00
    public static String formatDayBoundary(Date date, boolean endOfDay) {
        String p = endOfDay ? "yyyy-MM-dd'T'23:59:59+08:00" : "yyyy-MM-dd'T'00:00:00+08:00";
        return new SimpleDateFormat(p, Locale.getDefault()).format(date);
    }

    public static String formatDuration(long duration) {
        // Exactly one hour would wrap to 00:00 under mm:ss, so it returns 60:00. For example,
        // 125000 ms gives 02:05 and 3723000 ms gives 01:02:03.
        if (duration == 3600 * 1000) {
            return "60:00";
        }
        String p = duration > 3600 * 1000 ? "HH:mm:ss" : "mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(p, Locale.getDefault());
        // GMT stops a local offset being added to the epoch-based Date, so the digits show elapsed
        // time.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(new Date(duration));
    }
}
