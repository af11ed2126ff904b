/*
 * Edits one door-lock access time window and returns it to the caller under the time_bucket extra.
 * A window has start and end dates, a daily start and end time, allowed weekdays and a
 * skip-holiday flag. bindViews loads the window into timeBucket, which every handler reads and
 * writes directly, and the refresh methods redraw the items from it after each change. begin_time
 * and end_time are epoch milliseconds that carry both date and time of day. Zero means unset, and
 * a value under one day means a time with no date. The date, time and holiday-warning dialogs
 * write back into timeBucket through their callbacks.
 */
package com.cydalin.ui.doorlock.privilege.time;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.base.BasePresenter;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.DlockPrivilegeTimeInfo;
import com.cydalin.ui.base.DoorLockPresenterContract;
import com.cydalin.ui.base.PresenterActivity;
import com.cydalin.ui.dlock.DateRangePickerDialog;
import com.cydalin.ui.dlock.DlockSetTimeDialog;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingItemView;
import com.cydalin.ui.view.customcalendarview.common.bean.CustomDate;
import com.cydalin.ui.view.customcalendarview.common.util.DateUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DlockAuthorizationTimeBucketActivity extends PresenterActivity
        implements View.OnClickListener, CustomTitlebar.ButtonClickCallback {

    private CustomTitlebar titlebar;
    private SettingItemView startDateItem, endDateItem, skipHolidayItem;
    private SettingItemView startTimeItem, endTimeItem;
    /**
     * Seven boxes in layout order. Index i-1 holds weekday value i, and refreshWeekChecks also
     * maps value 0 to the last box.
     */
    private ArrayList<CheckBox> weekCheckBoxes;

    /**
     * Both formats use the device's default time zone, so the same millisecond value can show a
     * different date or time in another zone.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    private final DateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * Shared by every handler; saveAndExit puts it into the result Intent.
     */
    private DlockPrivilegeTimeInfo timeBucket;

    @Override
    protected DoorLockPresenterContract createPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dlock_auth_time_bucket;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindViews() {
        // Must load first, because initScreenViews reads the window's name and the refresh methods
        // read its times.
        if (!loadTimeBucket()) {
            finish();
            return;
        }

        initScreenViews();

        titlebar.setButtonOnClickCallback(this);

        startDateItem.setOnClickListener(this);
        endDateItem.setOnClickListener(this);
        skipHolidayItem.setOnClickListener(this);
        startTimeItem.setOnClickListener(this);
        endTimeItem.setOnClickListener(this);
    }

    private void initScreenViews() {
        titlebar = (CustomTitlebar) findViewById(R.id.tb_dlock_auth_manager_time_title);
        // An unnamed window gets only a back button, and backing out saves it. A named window gets
        // a save text, and backing out closes without a result.
        if (TextUtils.isEmpty(timeBucket.name)) {
            titlebar.showBackAndTitle(getString(R.string.dlock_auth_manager_valid_time_bucket));
        } else {
            titlebar.showBackTitleAndRightText(timeBucket.name, ResourceUtils.getString(R.string.str_gobal_save));
        }

        startDateItem = (SettingItemView) findViewById(R.id.siv_dlock_auth_manager_start_date);
        endDateItem = (SettingItemView) findViewById(R.id.siv_dlock_auth_manager_end_date);
        skipHolidayItem = (SettingItemView) findViewById(R.id.siv_dlock_auth_manager_skip_holiday);

        startTimeItem = (SettingItemView) findViewById(R.id.siv_dlock_auth_manager_start_time);
        endTimeItem = (SettingItemView) findViewById(R.id.siv_dlock_auth_manager_end_time);

        weekCheckBoxes = new ArrayList<>(7);
        weekCheckBoxes.add((CheckBox) findViewById(R.id.cb_dlock_auth_manager_week1));
        weekCheckBoxes.add((CheckBox) findViewById(R.id.cb_dlock_auth_manager_week2));
        weekCheckBoxes.add((CheckBox) findViewById(R.id.cb_dlock_auth_manager_week3));
        weekCheckBoxes.add((CheckBox) findViewById(R.id.cb_dlock_auth_manager_week4));
        weekCheckBoxes.add((CheckBox) findViewById(R.id.cb_dlock_auth_manager_week5));
        weekCheckBoxes.add((CheckBox) findViewById(R.id.cb_dlock_auth_manager_week6));
        weekCheckBoxes.add((CheckBox) findViewById(R.id.cb_dlock_auth_manager_week7));

        // The listener is attached before refreshDateViews sets the switch from timeBucket.
        // Restoring a checked switch on open can therefore already run setSkipHolidayValid and its
        // warning dialog.
        skipHolidayItem.getSwitchToggleButton()
            .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Fresh Date objects are passed because setSkipHolidayValid may change them in
                    // place before copying them into timeBucket.
                    setSkipHolidayValid(isChecked, new Date(timeBucket.begin_time),
                            new Date(timeBucket.end_time));
                }
            });

        refreshDateViews();
        refreshTimeViews();

        refreshWeekChecks();
    }

    private boolean loadTimeBucket() {
        // Without the extra, a new window is built with holiday skipping off and an empty weekday
        // list. true is returned on both paths.
        timeBucket = getIntent().getParcelableExtra("time_bucket");
        if (timeBucket == null) {
            timeBucket = new DlockPrivilegeTimeInfo();
            timeBucket.skip_holiday_valid = false;
            timeBucket.week_valid = new ArrayList<>();
        }

        return true;
    }

    private void refreshDateViews() {
        Date beginDate = new Date(timeBucket.begin_time);
        Date endDate = new Date(timeBucket.end_time);
        // Zero, or any value under 86,400,000 ms (one day, so a time-only value), shows the select
        // prompt. Larger values are formatted as yyyy/MM/dd.
        if (timeBucket.begin_time == 0) {
            startDateItem.getContentTextView().setText(getString(R.string.dlock_auth_manager_valid_select));
        } else if (timeBucket.begin_time < 24 * 60 * 60 * 1000) {
            startDateItem.getContentTextView().setText(getString(R.string.dlock_auth_manager_valid_select));

        } else {
            startDateItem.getContentTextView().setText(dateFormat.format(beginDate));
        }

        if (timeBucket.end_time == 0) {
            endDateItem.getContentTextView().setText(getString(R.string.dlock_auth_manager_valid_select));

        } else if (timeBucket.end_time < 24 * 60 * 60 * 1000) {
            endDateItem.getContentTextView().setText(getString(R.string.dlock_auth_manager_valid_select));

        } else {
            // The year is parsed from the formatted end date. An end in 2099 or later, for example
            // 2099/12/31, shows the select prompt instead of a date.
            String[] items= dateFormat.format(endDate).split("/");
            int year=Integer.valueOf(items[0]);
            if(year>=2099){
                endDateItem.getContentTextView().setText(getString(R.string.dlock_auth_manager_valid_select));
            }else {
                endDateItem.getContentTextView().setText(dateFormat.format(endDate));

            }
        }

        // Setting the switch from timeBucket also reverses a switch the user turned on and then
        // cancelled in the warning dialog, since that path stores false first.
        skipHolidayItem.getSwitchToggleButton().setChecked(timeBucket.skip_holiday_valid);
    }

    private void refreshTimeViews() {
        Date beginDate = new Date(timeBucket.begin_time);
        Date endDate = new Date(timeBucket.end_time);
        // Only zero shows the prompt. Any other value is formatted as HH:mm, whether or not it
        // carries a date, including far-future ends.
        if (timeBucket.begin_time == 0) {
            startTimeItem.getContentTextView().setText(getString(R.string.dlock_auth_manager_valid_select));
        } else if (timeBucket.begin_time < 24 * 60 * 60 * 1000) {
            startTimeItem.getContentTextView().setText(timeFormat.format(beginDate));


        } else {
            startTimeItem.getContentTextView().setText(timeFormat.format(beginDate));
        }

        if (timeBucket.end_time == 0) {
            endTimeItem.getContentTextView().setText(getString(R.string.dlock_auth_manager_valid_select));
        } else if (timeBucket.end_time < 24 * 60 * 60 * 1000) {
            endTimeItem.getContentTextView().setText(timeFormat.format(endDate));
        } else {
            String[] items= dateFormat.format(endDate).split("/");
            int year=Integer.valueOf(items[0]);
            if(year>=2099){
                endTimeItem.getContentTextView().setText(timeFormat.format(endDate));
            }else {

                endTimeItem.getContentTextView().setText(timeFormat.format(endDate));
            }
        }

        skipHolidayItem.getSwitchToggleButton().setChecked(timeBucket.skip_holiday_valid);
    }

    private void refreshWeekChecks() {
        // Only ever sets boxes to checked. Example: week_valid [0, 3] checks the third and the
        // seventh box.
        if (timeBucket.week_valid != null && timeBucket.week_valid.size() > 0) {
            for (int i = 1; i < 8; i++) {
                if (timeBucket.week_valid.contains(i)) {
                    weekCheckBoxes.get(i - 1).setChecked(true);
                }
            }

            // Value 0 lands on the same box as 7. saveAndExit writes only 1 to 7, so a loaded 0 is
            // saved back as 7.
            if (timeBucket.week_valid.contains(0)) {
                weekCheckBoxes.get(weekCheckBoxes.size() - 1).setChecked(true);
            }
        }
    }

    private void setSkipHolidayValid(boolean isSkip, final Date beginDate, final Date endDate) {
        // Converted to the year-minus-1900 form that Date.getYear and setYear use, so the
        // comparisons below match.
        final int currentYear = DateUtil.getCurrentYear() - 1900;

        // The warning applies only when skipping is being turned on, both ends carry real dates
        // (at least one day in ms) and either end lies outside the current year. Otherwise the
        // flag is stored as given.
        if (isSkip && timeBucket.begin_time >= 24 * 60 * 60 * 1000 &&
                timeBucket.end_time >= 24 * 60 * 60 * 1000 &&
                (beginDate.getYear() != currentYear || endDate.getYear() != currentYear)) {
            final CustomDialog customDialog = new CustomDialog(this);
            customDialog.setButtonTextRes(R.string.btn_cancle, R.string.btn_ok);
            customDialog.setMessageRes(R.string.dlock_auth_manager_valid_skip_holiday_tip);
            customDialog.setDialogCallback(new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                    if (buttonType == CustomDialog.ButtonType.rightButton) {

                        // The start moves to today in the current year and keeps its time of day.
                        // Day 1 is set first so that changing the year and month cannot roll over.
                        // Without it, a start on the 31st moved into a 30-day month would land on
                        // the 1st of the following month.
                        if (beginDate.getYear() != currentYear) {
                            beginDate.setDate(1);
                            beginDate.setYear(currentYear);
                            beginDate.setMonth(DateUtil.getCurrentMonth() - 1);
                            beginDate.setDate(DateUtil.getCurrentDay());

                            timeBucket.begin_time = beginDate.getTime();
                        }

                        // The end moves to 31 December of the current year and keeps its time of
                        // day.
                        if (endDate.getYear() != currentYear) {
                            endDate.setYear(currentYear);
                            endDate.setMonth(11);
                            endDate.setDate(31);

                            timeBucket.end_time = endDate.getTime();
                        }

                        timeBucket.skip_holiday_valid = true;
                    } else {
                        // Cancel leaves the dates alone and turns skipping off; the refresh below
                        // then unchecks the switch.
                        timeBucket.skip_holiday_valid = false;
                    }

                    customDialog.dismiss();
                    refreshDateViews();
                }
            });
            customDialog.show();
        } else {
            // Also reached with isSkip false, which clears the flag with no prompt.
            timeBucket.skip_holiday_valid = isSkip;
            refreshDateViews();
        }
    }

    @Override
    public void onClick(View v) {
        // skipHolidayItem is also registered with this listener but matches no case here; its
        // switch has its own listener.
        switch (v.getId()) {
            case R.id.siv_dlock_auth_manager_start_date:
            case R.id.siv_dlock_auth_manager_end_date: {
                Date beginDate = new Date(timeBucket.begin_time);
                Date endDate = new Date(timeBucket.end_time);
                // With no window yet, the picker opens on today 00:00:00 to tomorrow 23:59:59, and
                // day + 1 past a month's end rolls into the next month. These defaults are not
                // stored unless a range is picked.
                if (timeBucket.begin_time == 0 && timeBucket.end_time == 0) {
                    beginDate.setYear(DateUtil.getCurrentYear() - 1900);
                    beginDate.setMonth(DateUtil.getCurrentMonth() - 1);
                    beginDate.setDate(DateUtil.getCurrentDay());
                    beginDate.setHours(0);
                    beginDate.setMinutes(0);
                    beginDate.setSeconds(0);
                    endDate.setYear(DateUtil.getCurrentYear() - 1900);
                    endDate.setMonth(DateUtil.getCurrentMonth() - 1);
                    endDate.setDate(DateUtil.getCurrentDay() + 1);
                    endDate.setHours(23);
                    endDate.setMinutes(59);
                    endDate.setSeconds(59);
                }

                boolean isStartDate = (v.getId() == R.id.siv_dlock_auth_manager_start_date);
                DateRangePickerDialog dialog =
                        DateRangePickerDialog.newInstance(beginDate.getTime(), endDate.getTime(), isStartDate);
                dialog.setSelectListener(new DateRangePickerDialog.DateSelectListener() {
                    @Override
                    public void onDateSelected(CustomDate beginDate, CustomDate endDate) {
                        // Re-running the holiday check with the current flag means that, while
                        // skipping is on, a new range outside the current year prompts again.
                        timeBucket.begin_time = DateUtil.toMillis(beginDate);
                        timeBucket.end_time = DateUtil.toMillis(endDate);

                        setSkipHolidayValid(timeBucket.skip_holiday_valid, new Date(timeBucket.begin_time),
                                new Date(timeBucket.end_time));
                    }
                });

                dialog.showDialog(getDialogFragmentManager(), "data_set_dialog");
            }
                break;
            case R.id.siv_dlock_auth_manager_start_time:
            case R.id.siv_dlock_auth_manager_end_time: {
                Date beginDate = new Date(timeBucket.begin_time);
                Date endDate = new Date(timeBucket.end_time);
                // 10年
                if (timeBucket.begin_time == 0 && timeBucket.end_time == 0) {
                    beginDate.setYear(DateUtil.getCurrentYear() - 1900);
                    beginDate.setMonth(DateUtil.getCurrentMonth() - 1);
                    beginDate.setDate(DateUtil.getCurrentDay());
                    beginDate.setHours(0);
                    beginDate.setMinutes(0);
                    beginDate.setSeconds(0);
                    endDate.setYear(DateUtil.getCurrentYear() - 1900 + 10);
                    endDate.setMonth(DateUtil.getCurrentMonth() - 1);
                    endDate.setDate(DateUtil.getCurrentDay());
                    endDate.setHours(23);
                    endDate.setMinutes(59);
                    endDate.setSeconds(59);

                    timeBucket.begin_time = beginDate.getTime();
                    timeBucket.end_time = endDate.getTime();

                }

                boolean isStartTime = (v.getId() == R.id.siv_dlock_auth_manager_start_time);
                DlockSetTimeDialog dialog =
                        DlockSetTimeDialog.newInstance(timeFormat.format(beginDate), timeFormat.format(endDate),
                                isStartTime);
                dialog.setOnTimeSetListener(new DlockSetTimeDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(CustomDate beginTime, CustomDate endTime) {
                        // Only hours and minutes change; dates and seconds are kept. Example: an
                        // end of 23:59:59 set to 18:30 becomes 18:30:59.
                        Date beginDate = new Date(timeBucket.begin_time);
                        Date endDate = new Date(timeBucket.end_time);
                        beginDate.setHours(beginTime.hour);
                        beginDate.setMinutes(beginTime.min);

                        endDate.setHours(endTime.hour);
                        endDate.setMinutes(endTime.min);

                        timeBucket.begin_time = beginDate.getTime();
                        timeBucket.end_time = endDate.getTime();

                        // Only the time items are redrawn, since the date part is unchanged.
                        refreshTimeViews();
                    }
                });

                dialog.showDialog(getDialogFragmentManager(), "time_set_dialog");
            }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed in both cases, so the default back handling never runs.
            if (TextUtils.isEmpty(timeBucket.name)) {
                saveAndExit();
            } else {
                finish();
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
        // The save text only appears for named windows, as set in initScreenViews.
        if (buttonType == CustomTitlebar.ButtonType.LeftimgBtn) {
            if (TextUtils.isEmpty(timeBucket.name)) {
                saveAndExit();
            } else {
                finish();
            }
        } else if (buttonType == CustomTitlebar.ButtonType.RighttvBtn) {
            saveAndExit();
        }
    }

    private void saveAndExit() {
        // Rebuilds the weekday list from the boxes in order; for example, the first and fifth
        // boxes checked gives [1, 5]. The rest of timeBucket already holds the edits.
        ArrayList<Integer> weeks = new ArrayList<>(7);
        CheckBox box;
        for (int i = 1; i < 8; i++) {
            box = weekCheckBoxes.get(i - 1);
            if (box.isChecked()) {
                weeks.add(i);
            }
        }

        timeBucket.week_valid = weeks;

        Intent result = new Intent();
        result.putExtra("time_bucket", timeBucket);

        // The caller receives the whole window under the same key that loadTimeBucket reads.
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}
