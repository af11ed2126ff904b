/*
 * Hour and minute picker pair that holds a time of day in a private CustomDate. setTime must run
 * after inflation has bound the pickers. It builds zero-padded labels 00–23 and 00–59, loads them
 * with the current selection and attaches listeners that parse the chosen label back into hour or
 * min. refreshTime reuses those labels to move the pickers, and fillTime copies the hour and
 * minute onto a caller's date.
 */
package com.cydalin.ui.view.customcalendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.cydalin.spotmau.R;
import com.cydalin.ui.view.customcalendarview.common.bean.CustomDate;

import java.util.ArrayList;

public class CalendarTimeView extends LinearLayout {
    private CustomNumberPickerView hourPicker;
    private ArrayList<String> hourStrings;
    private CustomNumberPickerView minutePicker;
    private ArrayList<String> minuteStrings;
    private CustomDate time = new CustomDate();

    class HourSelectListener implements CustomNumberPickerView.OnSelectListener {
        HourSelectListener() {
        }

        @Override
        public void onSelect(String str) {
            // Parsing the padded label gives the plain number, so "07" becomes 7.
            CalendarTimeView.this.time.hour = Integer.parseInt(str);
        }
    }

    class MinuteSelectListener implements CustomNumberPickerView.OnSelectListener {
        MinuteSelectListener() {
        }

        @Override
        public void onSelect(String str) {
            CalendarTimeView.this.time.min = Integer.parseInt(str);
        }
    }

    public CalendarTimeView(Context context) {
        this(context, null);
    }

    public void setTime(CustomDate customDate) {
        this.time.hour = customDate.hour;
        this.time.min = customDate.min;
        this.hourStrings = new ArrayList();
        // Both loops pad single digits with a leading 0, so 7 becomes "07" and 12 stays "12".
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                this.hourStrings.add("0" + i);
            } else {
                this.hourStrings.add("" + i);
            }
        }
        this.minuteStrings = new ArrayList();
        for (int i = 0; i < 60; i++) {
            this.minuteStrings.add((i < 10 ? "0" : "") + i);
        }
        // Each label sits at the index equal to its value, so hour 7 is "07" at index 7. The hour
        // and minute values are passed as they are.
        this.hourPicker.setData(this.hourStrings, this.time.hour);
        this.hourPicker.setOnSelectListener(new HourSelectListener());
        this.minutePicker.setData(this.minuteStrings, this.time.min);
        this.minutePicker.setOnSelectListener(new MinuteSelectListener());
    }

    /**
     * Reuses the label lists built by setTime, so setTime must have been called first.
     */
    public void refreshTime(CustomDate customDate) {
        this.time.hour = customDate.hour;
        this.time.min = customDate.min;
        this.hourPicker.setData(this.hourStrings, this.time.hour);
        this.minutePicker.setData(this.minuteStrings, this.time.min);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.hourPicker = (CustomNumberPickerView) findViewById(R.id.cnv_calendar_hour);
        this.minutePicker = (CustomNumberPickerView) findViewById(R.id.cnv_calendar_min);
    }

    public CalendarTimeView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Changes the given object in place, touching only hour and min, and returns that same object.
     */
    public CustomDate fillTime(CustomDate customDate) {
        customDate.hour = this.time.hour;
        customDate.min = this.time.min;
        return customDate;
    }

    public CalendarTimeView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }
}
