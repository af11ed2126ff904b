/*
 * A mutable date with public year, month, day, week and time fields, used by the calendar view and
 * DateUtil. The three-field constructor moves a month one step outside 1–12 into the neighbouring
 * year. The no-argument constructor gives today with the time fields left at 0.
 */
package com.cydalin.ui.view.customcalendarview.common.bean;

import com.cydalin.ui.view.customcalendarview.common.util.DateUtil;

public class CustomDate {
    private static final long serialVersionUID = 1L;
    public int year;
    public int month;
    public int day;
    public int week;
    public int hour;
    public int min;
    public int sec;

    // 便于初始化后并赋值
    public CustomDate(int year, int month, int day, int hour, int min) {
        this(year, month, day);
        this.hour = hour;
        this.min = min;
    }

    /**
     * Returns a new date in the same year and month with the given day. Hour, minute and week are
     * 0.
     */
    public static CustomDate modifiDayForObject(CustomDate date, int day) {
        CustomDate modifiDate = new CustomDate(date.year, date.month, day);
        return modifiDate;
    }

    @Override
    public String toString() {
        return "CustomDate{" +
                "year=" + year +
                ", month=" + month +
                ", day=" + day +
                ", week=" + week +
                ", hour=" + hour +
                ", min=" + min +
                '}';
    }

    public CustomDate(int year, int month, int day) {

        // Only one step is wrapped: month 0 becomes 12 of the previous year, and month 13 becomes
        // 1 of the next year. The day is kept as given.
        if (month > 12) {
            month = 1;
            year++;
        } else if (month < 1) {
            month = 12;
            year--;
        }
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * Today's date from the default Calendar. hour, min and sec stay 0, so toMillis gives the
     * start of today.
     */
    public CustomDate() {
        this.year = DateUtil.getCurrentYear();
        this.month = DateUtil.getCurrentMonth();
        this.day = DateUtil.getCurrentDay();
    }

}
