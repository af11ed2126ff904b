package com.cydalin.ui.view;

/**
 * Hears the date picked in a DateSelectDialog; -1 means all dates.
 */
public interface DateSelectListener {

    void onDateSelected(long timestamp);
}
