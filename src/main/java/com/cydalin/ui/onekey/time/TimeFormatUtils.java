package com.cydalin.ui.onekey.time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class TimeFormatUtils {
    private static final String[] CHINESE_WEEK_NAMES = new String[]{"一", "二", "三", "四", "五", "六", "日"};

    /**
     * Formats in the device's default time zone.
     */
    public static String formatDate(long timeByMils) {
        Date date = new Date(timeByMils);
        return new SimpleDateFormat("yyyy/MM/dd").format(date);
    }

    public static String formatTime(long timeByMils) {
        // time of day is stored as an offset from a fixed base date
        Date date = new Date(timeByMils + baseDate());
        return new SimpleDateFormat("HH:mm").format(date);
    }

    /**
     * The fixed base date: midnight of 1 January 2000 in the device's default time zone.
     */
    static long baseDate() {
        return new GregorianCalendar(2000, GregorianCalendar.JANUARY, 1).getTimeInMillis();
    }

    /**
     * Returns the 0-based index of the first absent weekday 1-7, e.g. [1,2,4] gives 2, and 0 when
     * all seven are present.
     */
    public static int findFirstMissingWeekday(List<Integer> weekDays) {
        for (int i = 0; i < 7; i++) {
            if (!weekDays.contains(i + 1)) {
                return i;
            }
        }
        return 0;
    }
}
