/*
 * Shows a bottom-anchored dialog where the user edits a start date and an end date with three
 * shared wheel pickers (year, month, day). Two buttons choose which of the two dates the wheels
 * currently edit. loadArguments turns the millisecond arguments into CustomDate values, and
 * initViews relies on them being set before it binds the views and builds the year and month
 * lists. Each wheel selection writes straight into startDate or endDate depending on
 * isStartSelected, and a year or month change rebuilds the day list and clamps the day. The finish
 * button rejects a start after the end, hands both dates to the listener and dismisses.
 */
package com.cydalin.ui.dlock;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.view.BaseAlertDialogFragment;
import com.cydalin.ui.view.customcalendarview.CustomNumberPickerView;
import com.cydalin.ui.view.customcalendarview.common.bean.CustomDate;
import com.cydalin.ui.view.customcalendarview.common.util.DateUtil;

import java.util.ArrayList;

public class DateRangePickerDialog extends BaseAlertDialogFragment implements View.OnClickListener {
    /**
     * 选中开始时间
     */
    private Button startTimeButton;
    /**
     * 选中结束时间
     */
    private Button endTimeButton;
    /**
     * 取消
     */
    private TextView cancelView;
    /**
     * 完成
     */
    private TextView finishView;
    /**
     * 年选择列表
     */
    private CustomNumberPickerView yearPicker;
    /**
     * 月选择列表
     */
    private CustomNumberPickerView monthPicker;
    /**
     * 天选择列表
     */
    private CustomNumberPickerView dayPicker;
    /**
     * True while the wheels edit startDate and false while they edit endDate; refreshPickers and
     * every wheel listener branch on it.
     */
    private boolean isStartSelected;
    /**
     * Both dates are changed in place by the wheel listeners, and these same objects are passed to
     * the listener on finish.
     */
    private CustomDate startDate;
    private CustomDate endDate;
    /**
     * Built in resetFragmentFlags and never changed afterwards, so a year must be in this list for
     * yearIndexOf to find it.
     */
    private ArrayList<String> yearList;
    private ArrayList<String> monthList;
    /**
     * One list instance is reused for every month: fillDays clears and refills it, and it is
     * handed to dayPicker again after each rebuild.
     */
    private ArrayList<String> dayList = new ArrayList<>();
    private DateSelectListener selectListener;
    /**
     * The hosting activity, set in loadArguments; it is only used to show the start-after-end
     * message.
     */
    private BaseActivity tipHost;

    /**
     * A zero or negative time makes loadArguments fall back to now and now plus one day, and
     * isStart picks which date the wheels edit first.
     */
    public static DateRangePickerDialog newInstance(long startTime, long endTime, boolean isStart) {
        DateRangePickerDialog dialog = new DateRangePickerDialog();
        Bundle bundle = new Bundle();
        bundle.putLong("start_time", startTime);
        bundle.putLong("end_time", endTime);
        bundle.putBoolean("is_start", isStart);
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setSelectListener(DateSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * 根据年获取选择位置
     */
    private int yearIndexOf(int year) {
        // Position is the year's entry in yearList, or the first entry if it is not listed.
        int index = yearList.indexOf("" + year);
        return index >= 0 ? index : 0;
    }

    /**
     * Rebuilds dayList as "1" to totalMonthDay, so a picker position is always day minus one; for
     * example, 30 gives "1" to "30" and day 30 sits at index 29.
     */
    private void fillDays(int totalMonthDay) {
        dayList.clear();
        for (int index = 1; index <= totalMonthDay; index ++) {
            dayList.add("" + index);
        }
    }

    /**
     * With current year Y, the list holds Y to Y+20 (21 entries); a start year earlier than Y is
     * put first so it stays selectable, giving 22 entries.
     */
    private void resetFragmentFlags() {
        int currentYear = DateUtil.getCurrentYear();
        if (startDate.year < currentYear) {
            yearList = new ArrayList<>(22);
            yearList.add("" + startDate.year);
        } else {
            yearList = new ArrayList<>(21);
        }
        for (int index = 0; index < 21; index ++) {
            yearList.add("" + (currentYear + index));
        }

        // Months are "1" to "12", so a month's picker position is month minus one.
        monthList = new ArrayList<>(12);
        for (int index = 1; index < 13; index ++) {
            monthList.add("" + index);
        }
        refreshPickers();
    }

    /**
     * Loads the wheels from whichever date isStartSelected points to, rebuilding dayList for that
     * date's year and month before the day position is set; an end year missing from yearList
     * falls back to index 0 through yearIndexOf.
     */
    private void refreshPickers() {
        int yearIndex = yearIndexOf(isStartSelected ? startDate.year : endDate.year);
        yearPicker.setData(yearList, yearIndex);
        monthPicker.setData(monthList, (isStartSelected ? startDate.month : endDate.month) - 1);
        int totalDay = DateUtil.getMonthDays(isStartSelected ? startDate.year : endDate.year,
                isStartSelected ? startDate.month : endDate.month);
        fillDays(totalDay);
        dayPicker.setData(dayList, (isStartSelected ? startDate.day : endDate.day) - 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_setdate_start_time:
                // 选择开始时间
                if (! isStartSelected) {
                    // The wheels are reloaded only when the mode really changes, so a second tap
                    // on the same button does nothing.
                    isStartSelected = true;
                    refreshPickers();
                    // Both buttons follow isStartSelected, so exactly one of them shows as
                    // selected.
                    startTimeButton.setSelected(isStartSelected);
                    endTimeButton.setSelected(! isStartSelected);
                }
                break;
            case R.id.btn_setdate_end_time:
                // 选择结束时间
                if (isStartSelected) {
                    // An end year of 2099 or later is replaced with the date one day after the
                    // current day before it is shown.
                    if (endDate.year >= 2099) {
                        // 86400000 ms is 24 hours; only year, month and day are copied, so the
                        // other fields of endDate, such as hour, keep their values.
                        CustomDate nextDay = DateUtil.getDateFromMillis(System.currentTimeMillis() + 86400000L);
                        endDate.year = nextDay.year;
                        endDate.month = nextDay.month;
                        endDate.day = nextDay.day;
                    }
                    // The end date is replaced before the mode flips so that refreshPickers loads
                    // the new value.
                    isStartSelected = false;
                    refreshPickers();
                    startTimeButton.setSelected(isStartSelected);
                    endTimeButton.setSelected(! isStartSelected);
                }
                break;
            case R.id.tv_setdate_cancel:
                // 取消按钮
                dismiss();
                break;
            case R.id.tv_setdate_finish:
                // 完成按钮
                // 主要完成时间判断
                if (DateUtil.toMillis(startDate) > DateUtil.toMillis(endDate)) {
                    // Returning here keeps the dialog open and skips the listener; the check is
                    // strict, so equal start and end times pass.
                    tipHost.showMessage(ResourceUtils.getString(R.string.dlock_setdate_startbig));
                    return;
                }
                if (selectListener != null) {
                    selectListener.onDateSelected(startDate, endDate);
                }
                SpLogger.logDebug("start == " + startDate.toString() + ",end == " + endDate.toString());
                dismiss();
                break;
        }
    }

    @Override
    protected void loadArguments() {
        tipHost = (BaseActivity) getActivity();
        setCancelable(true);
        if (getArguments() != null) {
            long startMills = getArguments().getLong("start_time");
            long endMills = getArguments().getLong("end_time");
            isStartSelected = getArguments().getBoolean("is_start");
            // If either argument is zero or negative, both are replaced: start becomes now and end
            // becomes now plus 24 hours.
            if (startMills <= 0 || endMills <= 0) {
                startMills = System.currentTimeMillis();
                endMills = startMills + 86400000L;
            }
            startDate = DateUtil.getDateFromMillis(startMills);
            endDate = DateUtil.getDateFromMillis(endMills);
            // A start more than 20 years past the current year is beyond the last year-list entry
            // (Y+20), so it is reset to now.
            if (startDate.year > DateUtil.getCurrentYear() + 20) {
                startDate = DateUtil.getDateFromMillis(System.currentTimeMillis());
            }
            // When editing the end, a year of 2099 or later becomes startMills plus one day with
            // hour 18; startMills is the argument (or now after the fallback), not a start reset
            // by the check above. When editing the start, that end year is kept until the end
            // button replaces it.
            if (endDate.year > DateUtil.getCurrentYear() + 20 && endDate.year < 2099) {
                endDate = DateUtil.getDateFromMillis(System.currentTimeMillis() + 86400000L);
            } else if (endDate.year >= 2099 && ! isStartSelected) {
                endDate = DateUtil.getDateFromMillis(startMills + 86400000L);
                endDate.hour = 18;
            }
        }
    }

    private void bindViews(View root) {
        startTimeButton = (Button) root.findViewById(R.id.btn_setdate_start_time);
        endTimeButton = (Button) root.findViewById(R.id.btn_setdate_end_time);
        cancelView = (TextView) root.findViewById(R.id.tv_setdate_cancel);
        finishView = (TextView) root.findViewById(R.id.tv_setdate_finish);
        yearPicker = (CustomNumberPickerView) root.findViewById(R.id.cnv_setdate_year);
        monthPicker = (CustomNumberPickerView) root.findViewById(R.id.cnv_setdate_month);
        dayPicker = (CustomNumberPickerView) root.findViewById(R.id.cnv_setdate_day);
        // isStartSelected must already have been read in loadArguments for the initial button
        // state to be right.
        startTimeButton.setSelected(isStartSelected);
        endTimeButton.setSelected(! isStartSelected);

        startTimeButton.setOnClickListener(this);
        endTimeButton.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        finishView.setOnClickListener(this);
        // A year change can change the length of February, so the day list is rebuilt and the day
        // is clamped; for example, day 29 of month 2 moved to a 28-day year becomes 28 at index
        // 27.
        yearPicker.setOnSelectListener(new CustomNumberPickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                if (isStartSelected) {
                    startDate.year = Integer.valueOf(text);
                    int totalMonthDay = DateUtil.getMonthDays(startDate.year, startDate.month);
                    fillDays(totalMonthDay);
                    if ((startDate.day - 1) >= dayList.size()) {
                        startDate.day = dayList.size();
                    }
                    dayPicker.setData(dayList, startDate.day - 1);
                } else {
                    endDate.year = Integer.valueOf(text);
                    int totalMonthDay = DateUtil.getMonthDays(endDate.year, endDate.month);
                    fillDays(totalMonthDay);
                    if ((endDate.day - 1) >= dayList.size()) {
                        endDate.day = dayList.size();
                    }
                    dayPicker.setData(dayList, endDate.day - 1);
                }
            }
        });

        // Works like the year listener: day 31 with the month changed to 4 (30 days) becomes 30,
        // and dayPicker is set to index 29.
        monthPicker.setOnSelectListener(new CustomNumberPickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                if (isStartSelected) {
                    startDate.month = Integer.parseInt(text);
                    int totalMonthDay = DateUtil.getMonthDays(startDate.year, startDate.month);
                    fillDays(totalMonthDay);
                    if ((startDate.day - 1) >= dayList.size()) {
                        startDate.day = dayList.size();
                    }
                    dayPicker.setData(dayList, startDate.day - 1);
                } else {
                    endDate.month = Integer.parseInt(text);
                    int totalMonthDay = DateUtil.getMonthDays(endDate.year, endDate.month);
                    fillDays(totalMonthDay);
                    if ((endDate.day - 1) >= dayList.size()) {
                        endDate.day = dayList.size();
                    }
                    dayPicker.setData(dayList, endDate.day - 1);
                }
            }
        });

        // Only records the chosen day, because dayList already matches the current year and month.
        dayPicker.setOnSelectListener(new CustomNumberPickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                if (isStartSelected) {
                    startDate.day = Integer.parseInt(text);
                } else {
                    endDate.day = Integer.parseInt(text);
                }
            }
        });
    }

    @Override
    protected void initViews(View root) {
        // Views must be bound first because resetFragmentFlags calls refreshPickers, which uses
        // the picker fields.
        bindViews(root);
        resetFragmentFlags();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dlock_setdate;
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected double getHeightRatio() {
        // The height is given as the WindowManager WRAP_CONTENT constant, while the width ratio is
        // 1.
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected double getWidthRatio() {
        return 1;
    }

    /**
     * Called on finish with the dialog's own date objects, only after the start-not-after-end
     * check passes.
     */
    public interface DateSelectListener {
        void onDateSelected(CustomDate start, CustomDate end);
    }
}
