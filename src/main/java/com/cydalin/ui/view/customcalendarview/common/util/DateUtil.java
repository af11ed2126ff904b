/*
 * Static date helpers built on java.util.Calendar and SimpleDateFormat in the default locale and
 * time zone. They answer "what is today" and give month lengths and month start weekdays for the
 * calendar grid, compare months, and convert between millisecond times and CustomDate through
 * hyphen-separated text. clampDate moves a CustomDate into a target month.
 */
package com.cydalin.ui.view.customcalendarview.common.util;

import com.cydalin.ui.view.customcalendarview.common.bean.CustomDate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    static {
        String[] weekNames = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    }

    public static int getCurrentMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }
    public static int getCurrentDay() {
        return Calendar.getInstance().get(Calendar.DATE);
    }
    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static  int getCurrentMinute(){
        return Calendar.getInstance().get(Calendar.MINUTE);
    }

    public static  int getCurrentHour(){
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }


    /**
     * 根据年 月 获取对应的月份 天数
     * */
    public static int getMonthDays(int year , int month){
        if (month > 12) {
            month = 1;
            year += 1;
        } else if (month < 1) {
            month = 12;
            year -= 1;
        }
        int[] dayOfMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int days = 0;
        //判断是否为闰年,赋值给2月的天数
        if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
            dayOfMonth[1] = 29;
        }
        try {
            // A month still outside 1–12 after one wrap fails here and returns 0.
            days = dayOfMonth[month-1];
        } catch (Exception e) {
            e.getStackTrace();
        }
        return days;
    }
    /**
     * 获取某年某月的第一天 日期
     * @param year
     * @param month
     */


    public static Date getMonthStartDate(int year, int month) {
        // Builds text such as "y-03-01", with the month zero-padded. It is parsed in the default
        // time zone, and the result is null if parsing fails.
        StringBuilder str = new StringBuilder()
                .append(year)
                .append("-")
                .append((month > 9 ? month : "0" + month)).append("-01");

        Date date = null;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd").parse(str.toString());
        } catch (ParseException e1) {
            System.out.println(e1.getMessage());
        }
        return date;
    }
    // 根据年月日取星期
    public static int getMonthStartWeek(int year, int month) {
        Calendar cal = Calendar.getInstance();

        cal.setTime(getMonthStartDate(year, month));
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the result is 0–6 with Sunday as
        // column 0 of the grid.
        int weekday = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (weekday < 0) {
            weekday = 0;
        }
        return weekday;
    }

    /***
     * 判断是否为同一月
     *
     * @param date
     * @param otherDate
     * @return false 不是同一月或有空值，true表示同一月
     */
    public static boolean isSameMonth(CustomDate date, CustomDate otherDate) {
        if (date == null || otherDate == null) {
            return false;
        }
        return date.year == otherDate.year && date.month == otherDate.month;
    }

    /**
     * 判断是否为本月
     *
     * @param date
     * @param
     * @return false 不是本月，true为本月 返回
     */
    public static boolean isCurrentMonth(CustomDate date) {
        boolean result = false;
        if (date.year == getCurrentYear() && date.month == getCurrentMonth()) {
            result = true;
        }
        return result;
    }
    /**
     * 返回是否是过去日期
     * @param date
     * @param
     * @return
     */
    public static boolean isPastMonth(CustomDate date) {
        boolean result = false;
        // True when the date's year is before the current year, or it is in the same year with an
        // earlier month. The current month and later months give false.
        if (getCurrentYear() < date.year) {
            result = false;
        } else {
            if (getCurrentYear() > date.year ||  getCurrentMonth() > date.month) {
                result = true;
            } else if (getCurrentMonth() <= date.month) {
                result = false;
            }
        }

        return result;
    }

    private static final String DATE_PATTERN = "yyyy-MM-dd-HH-mm";

    public static CustomDate getDateFromMillis(long millis) {

        // Zero and negative times give null, and callers substitute today.
        if (millis <= 0){
            return null;
        }
        Date date = new Date(millis);
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
        String dateStr = sdf.format(date);
        // The format gives five hyphen-separated numeric fields, split in the pattern's order.
        String[] arrDate = dateStr.split("-");

        Integer year = Integer.parseInt(arrDate[0]);
        Integer month = Integer.parseInt(arrDate[1]);
        Integer day = Integer.parseInt(arrDate[2]);
        Integer hour = Integer.parseInt(arrDate[3]);
        Integer min = Integer.parseInt(arrDate[4]);
        return new CustomDate(year, month, day, hour, min);
    }


    public static long toMillis(CustomDate object) {
        long millis = -1;
        int year = object.year;
        int month = object.month;
        int day = object.day;
        int hour = object.hour;
        int min = object.min;
        int second = object.sec;
        try {
            StringBuffer sb = new StringBuffer();
            // The fields are not zero-padded. Parsing with the seconds-extended pattern still
            // reads them. A parse failure returns -1.
            sb.append(year).append("-").append(month).append("-").append(day).append("-").append(hour).append("-").append(min).append("-").append(second);
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN + "-ss");
            Date date = sdf.parse(sb.toString().trim());
            millis = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millis;
    }
    /**
     * 将CustomDate绑定成固定日期
     * @param date
     * @param to
     */
    public static CustomDate clampDate(CustomDate date, CustomDate to) {
        // Changes and returns the same object. A date after the target month goes to the target
        // month's last day, and a date before it goes to day 1. A date in the same month is left
        // unchanged.
        if (date.year > to.year) {
            date.year = to.year;
            date.month = to.month;
            date.day = getMonthDays(to.year, to.month);
        } else if (date.year < to.year) {
            date.year = to.year;
            date.month = to.month;
            date.day = 1;
        } else {
            if (date.month > to.month) {
                date.month = to.month;
                date.day = getMonthDays(to.year, to.month);
            } else if (date.month < to.month) {
                date.month = to.month;
                date.day = 1;
            }
        }
        return date;
    }
}
