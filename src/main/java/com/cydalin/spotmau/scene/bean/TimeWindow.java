/*
 * A weekly validity window: begin and end times, the list of valid weekdays, and a flag for
 * skipping holidays. Cloning copies the weekday list into a new list, so the copy's list can
 * change without touching the source.
 */
package com.cydalin.spotmau.scene.bean;

import java.util.ArrayList;

/**
 * 时间窗口
 */
public class TimeWindow implements Cloneable {
    public boolean skip_holiday_valid = true;
    public ArrayList<Integer> week_valid = new ArrayList<Integer>();
    public Integer begin_time;
    public Integer end_time;

    @Override
    public String toString() {
        // The weekday part is left out when week_valid is null.
        StringBuilder sbBuilder = new StringBuilder();
        sbBuilder.append("begin_time=");
        sbBuilder.append(begin_time);
        sbBuilder.append(",end_time=");
        sbBuilder.append(end_time);
        sbBuilder.append(",skip_holiday_valid=");
        sbBuilder.append(skip_holiday_valid);
        if (week_valid != null) {
            sbBuilder.append(",week_valid=");
            sbBuilder.append(week_valid.toString());
        }
        return sbBuilder.toString();
    }

    @Override
    public TimeWindow clone() throws CloneNotSupportedException {
        TimeWindow window = (TimeWindow) super.clone();
        window.skip_holiday_valid = skip_holiday_valid;
        window.begin_time = begin_time;
        window.end_time = end_time;
        // Integer elements are immutable, so copying them into a new list is enough to separate
        // the two windows. addAll needs week_valid to be non-null here, unlike toString, which
        // skips a null list.
        ArrayList<Integer> newWeek = new ArrayList<>();
        newWeek.addAll(week_valid);
        window.week_valid = newWeek;
        return window;
    }
}
