/*
 * Date helpers for the message screens: day counting against a reference time from the calendar
 * widget's DateUtil, and formatting of message times into labels. Each call creates its own
 * SimpleDateFormat, which uses the default locale and time zone.
 */
package com.cydalin.ui.message.data;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.view.customcalendarview.common.bean.CustomDate;
import com.cydalin.ui.view.customcalendarview.common.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageDateUtils {

    /**
     * Sets month and day to 1 on a fresh CustomDate and converts it with DateUtil, so the year is
     * whatever the CustomDate holds.
     */
    public static long getYearStartMillis() {
        CustomDate date = new CustomDate();
        date.month = 1;
        date.day = 1;
        return DateUtil.toMillis(date);
    }

    public static long getTodayMillis() {
        return DateUtil.toMillis(new CustomDate());
    }

    public static String formatDefault(long time) {
        Date date = new Date(time);
        // 格式化日期
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        return dateFormat.format(date);
    }
    public static String formatDateMinute(long time) {
        Date date = new Date(time);
        // 格式化日期
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return dateFormat.format(date);
    }

    public static String formatDate(long time) {
        Date date = new Date(time);
        // 格式化日期
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(date);
    }

    public static String formatRelativeDate(long mills) {
        long today = getTodayMillis();
        long thisYearStart = getYearStartMillis();

        int days = (int) ((today - mills + 86400000L) / 86400000L);

        // Uses the same day count as daysBetween: 1 shows yesterday, 0 shows hour and minute, and
        // other values show a date chosen by whether the time falls on or before the year start.
        if (days == 1) {
            return ResourceUtils.getString(R.string.date_yesterday);
        } else if (days == 0) {
            return formatDefault(mills);
        } else {
            boolean earlierThanYear = mills <= thisYearStart;
            return earlierThanYear ? formatDate(mills) : formatFullDate(mills);
        }
    }

    /**
     * Adds one day and divides with truncation: a timestamp 3 hours after today gives (-10,800,000
     * + 86,400,000) / 86,400,000 = 0, and one 3 hours before gives 1.
     */
    public static int daysBetween(long today, long timestamp) {
        return (int) ((today - timestamp + 86400000L) / 86400000L);
    }

    /**
     * Labels use the same day counts as daysBetween; for counts other than 0 and 1, isThisYear
     * chooses formatFullDate over the yyyy-MM-dd form.
     */
    public static String formatDateLabel(int days, boolean isThisYear, long timestamp) {
        if (days == 1) {
            return ResourceUtils.getString(R.string.date_yesterday);
        } else if (days == 0) {
            return ResourceUtils.getString(R.string.msg_date_today);
        } else {
            return isThisYear ? formatFullDate(timestamp) : formatDate(timestamp);
        }
    }

    public static String formatFullDate(long time) {
        Date date = new Date(time);
        // 格式化日期
        SimpleDateFormat dateFormat = new SimpleDateFormat("");
        return dateFormat.format(date);
    }

}
