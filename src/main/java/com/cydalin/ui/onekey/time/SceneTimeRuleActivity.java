/*
 * Edits one timing range of the current scene: a time-of-day window, an optional date window, a
 * set of weekdays and a skip-holiday flag. bindViews wires the views and then calls loadRule,
 * refreshTimeLabels and initTitleBar in that order; loadRule reads the "INDEX" intent extra to
 * decide between editing a stored range and creating a new one. The date and time pickers write
 * back into shared millisecond fields and the hasDateRange/hasTimeRange flags. saveRule converts
 * those fields to seconds, replaces or appends the range in the scene's list, calls
 * updateSceneMode and finishes. Time of day is kept as milliseconds since midnight, and an end
 * past midnight is kept as more than 24 hours.
 */
package com.cydalin.ui.onekey.time;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.TimeWindow;
import com.cydalin.spotmau.scene.bean.TimingRange;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.customcalendarview.CustomCalendarFragment;
import com.cydalin.ui.view.customcalendarview.common.bean.CustomDate;
import com.cydalin.ui.view.customcalendarview.common.util.DateUtil;
import app.base.BasePresenter;
import app.component.AppServices;

import java.util.ArrayList;
import java.util.List;

public class SceneTimeRuleActivity extends BaseActivity implements View.OnClickListener {
    /**
     * One view per weekday, filled by refreshWeekDayViews; index i stands for weekday number i + 1
     * in the repeat list.
     */
    private TextView[] weekDayViews = new TextView[7];
    /**
     * Selection state per weekday, index 0 being weekday 1; the click handler never lets the last
     * selected day be cleared.
     */
    private final boolean[] weekDaySelected = new boolean[7];
    /**
     * -1 means a new rule; otherwise the position of the edited range in the scene's timing range
     * list.
     */
    private int editIndex = -1;
    /**
     * True only when the loaded rule had a date window or the user picked one; it decides whether
     * saveRule writes begin_time/end_time and whether date labels are shown.
     */
    private boolean hasDateRange = false;
    /**
     * Saving is refused with a toast until this is true: it is set when an existing rule is loaded
     * or after either picker reports a selection.
     */
    private boolean hasTimeRange = false;
    private long dateRangeStart;
    private long dateRangeEnd;
    /**
     * Milliseconds since midnight; for an overnight window the end exceeds a day, e.g. 22:00-06:00
     * is start 79,200,000 and end 21,600,000 + 86,400,000 = 108,000,000.
     */
    private long timeRangeStart;
    private long timeRangeEnd;
    private Context hostContext;
    private CustomTitlebar titleBar;
    private TextView startDateText;
    private TextView endDateText;
    private TextView startTimeText;
    private TextView endTimeText;
    private View startDateLayout;
    private View endDateLayout;
    private View startTimeLayout;
    private View endTimeLayout;
    private LinearLayout holidayLayout;

    /**
     * 获取选中的星期列表
     *
     * @return 选中星期的序号（1-7）
     */
    private ArrayList<Integer> getSelectedWeekdays() {
        // Walks the flags in order, so the numbers come out ascending, e.g. flags set at indices 0
        // and 4 give [1, 5].
        ArrayList<Integer> disabledRepeatList = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            if (weekDaySelected[i]) {
                disabledRepeatList.add((i + 1));
            }
        }
        return disabledRepeatList;
    }

    /**
     * 计算选中星期的总数
     *
     * @return 星期中选中状态的总数
     */
    private int countSelectedWeekDays() {
        // Used by the weekday click handler to tell whether the tapped day is the only one still
        // selected.
        int count = 0;
        for (int i = 0; i < weekDaySelected.length; i++) {
            if (weekDaySelected[i]) {
                count++;
            }
        }
        return count;
    }

    private void loadRule() {
        // New rules start from a fresh TimingRange, so the repeat checks below see its default
        // fields.
        TimingRange range = new TimingRange();
        // Without the extra the index stays -1 and the activity creates a rule.
        editIndex = getIntent().getIntExtra("INDEX", -1);
        if (editIndex >= 0) {
            // Stored times are seconds, so they are scaled to milliseconds for the pickers and
            // labels.
            range = AppServices.getDeviceDataService().getCurrentScene().getTimingRanges().get(editIndex);
            this.timeRangeStart = range.trig_bgn_time * 1000L;
            this.timeRangeEnd = range.trig_end_time * 1000L;
            // An existing rule already has a time window, so it can be saved without opening a
            // picker.
            hasTimeRange = true;
        } else {
            this.timeRangeStart = 0L;
            // A new rule defaults to 00:00-23:59 (0 to 86,340,000 ms) but hasTimeRange stays
            // false, so the user must still pick a time or date.
            this.timeRangeEnd = 23 * 60 * 60 * 1000 + 59 * 60 * 1000;
        }
        // An end at or before the start means the window crosses midnight, so a day is added;
        // stored 22:00/06:00 becomes end 108,000,000.
        if (timeRangeEnd <= timeRangeStart) {
            this.timeRangeEnd += 24 * 60 * 60 * 1000L;
        }
        ArrayList<Integer> weekDays = null;
        // The date window is read only when begin_time is present; end_time is read alongside it.
        if (range.repeat != null && range.repeat.begin_time != null) {
            this.dateRangeStart = range.repeat.begin_time * 1000L;
            this.dateRangeEnd = range.repeat.end_time * 1000L;
        }
        // A positive start marks a real date window; otherwise the picker is seeded with now to
        // now + 24 hours, and hasDateRange stays false so nothing is saved.
        if (dateRangeStart > 0) {
            hasDateRange = true;
        } else {
            dateRangeStart = System.currentTimeMillis();
            dateRangeEnd = dateRangeStart + 24 * 60 * 60 * 1000L;
        }
        // weekDays stays null when there is no repeat, and refreshWeekDayViews then selects every
        // day; the holiday flag overrides the default set in bindViews.
        if (range.repeat != null) {
            weekDays = range.repeat.week_valid;
            //update holiday
            holidayLayout.setSelected(range.repeat.skip_holiday_valid);
        }
        //refresh the week list
        refreshWeekDayViews(weekDays);
    }

    private void initTitleBar() {
        String title = ResourceUtils.getString(R.string.scene_time_range_title);
        // The edited rule's title gets its 1-based position, matching the row names built by
        // TimeRuleAdapter.
        if (editIndex >= 0) {
            title += editIndex + 1;
        }
        titleBar = (CustomTitlebar) findViewById(R.id.title_bar);
        titleBar.showBackTitleAndRightText(title, ResourceUtils.getString(R.string.modify_finish));
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View v) {
                switch (type) {
                    case LeftimgBtn: {
                        finish();
                        break;
                    }
                    case RighttvBtn: {
                        // The finish button only saves once a time window exists.
                        if (hasTimeRange) {
                            saveRule();
                        } else {
                            ToastUtil.showShort(hostContext, R.string.scene_time_select_tip);
                        }
                        break;
                    }
                }
            }
        });
    }

    private void saveRule() {
        // The defaults from loadRule keep start before end, so this only rejects a window the user
        // picked backwards.
        if (dateRangeStart > dateRangeEnd) {
            ToastUtil.showShort(hostContext, R.string.dlock_setdate_startbig);
            return;
        }
        TimingRange range = new TimingRange();
        // Milliseconds go back to seconds; an overnight end stays above 86,400 seconds.
        range.trig_bgn_time = (int) (timeRangeStart / 1000);
        range.trig_end_time = (int) (timeRangeEnd / 1000);
        // A TimeWindow is always attached as the repeat, but its dates are set only for a chosen
        // date window, so a rule without dates carries just weekdays and the holiday flag.
        TimeWindow window = new TimeWindow();
        if (hasDateRange) {
            // The start date is snapped to 00:00:00 and the end date to 23:59:59, so both whole
            // days are covered.
            CustomDate startDate = DateUtil.getDateFromMillis(dateRangeStart);
            startDate.hour = 0;
            startDate.min = 0;
            startDate.sec = 0;
            window.begin_time = (int) (DateUtil.toMillis(startDate) / 1000);

            CustomDate endDate = DateUtil.getDateFromMillis(dateRangeEnd);
            endDate.hour = 23;
            endDate.min = 59;
            endDate.sec = 59;
            window.end_time = (int) (DateUtil.toMillis(endDate) / 1000);

        }
        window.skip_holiday_valid = holidayLayout.isSelected();
        window.week_valid = getSelectedWeekdays();
        range.repeat = window;
        // The scene's own list is changed in place: the edited slot is replaced, or the new range
        // is appended at the end.
        ControlScene scene = AppServices.getDeviceDataService().getCurrentScene();
        List<TimingRange> timingRanges = scene.getTimingRanges();
        if (editIndex >= 0) {
            //update rule
            timingRanges.set(editIndex, range);
        } else {
            timingRanges.add(range);
        }
        // Called after each change to the list, as the adapter's delete also does.
        scene.updateSceneMode();

        finish();
        SpLogger.logDebug("SceneTimeRuleActivity", "end saveEdit" + scene.toString());
    }

    private void refreshTimeLabels() {
        // Labels change only when their flag is set, so unset fields keep the layout's text.
        if (hasDateRange) {
            startDateText.setText(TimeFormatUtils.formatDate(dateRangeStart));
            endDateText.setText(TimeFormatUtils.formatDate(dateRangeEnd));
        }
        if (hasTimeRange) {
            startTimeText.setText(TimeFormatUtils.formatTime(timeRangeStart));
            String endTimeLabel = TimeFormatUtils.formatTime(timeRangeEnd);
            // An end of 24 hours or more gets the 次日 prefix; 108,000,000 is formatted as 06:00 on
            // the following day, giving 次日06:00.
            if (timeRangeEnd >= 24 * 60 * 60 * 1000) {
                endTimeLabel = "次日" + endTimeLabel;
            }
            endTimeText.setText(endTimeLabel);
        }
    }

    private void showDatePicker(boolean isStartDate) {
        // The picker gets the current window and which end is being edited; its callback replaces
        // both ends.
        CustomCalendarFragment calendarFragment = CustomCalendarFragment.newInstance(dateRangeStart, dateRangeEnd, isStartDate,
                CustomCalendarFragment.Type.DATE);
        calendarFragment.show(getSupportFragmentManager(), "date");
        calendarFragment.setCallback(new CustomCalendarFragment.OnRangeSelectedListener() {
            @Override
            public void onRangeSelected(long timeStart, long timeEnd) {
                hasDateRange = true;
                // Picking a date also sets hasTimeRange, so the rule becomes savable with the
                // default 00:00-23:59 time window.
                hasTimeRange = true;
                dateRangeStart = timeStart;
                dateRangeEnd = timeEnd;
                refreshTimeLabels();
            }
        });
    }

    private void showTimePicker(boolean isStartTime) {
        // The end is folded back into a single day before it goes to the picker, e.g. 108,000,000
        // becomes 21,600,000 (06:00).
        long endTime = timeRangeEnd;
        if (endTime >= 24 * 60 * 60 * 1000) {
            endTime -= 24 * 60 * 60 * 1000;
        }
        // time of day is shown as an offset from a fixed base date
        CustomCalendarFragment calendarFragment = CustomCalendarFragment.newInstance(
                timeRangeStart + TimeFormatUtils.baseDate(),
                endTime + TimeFormatUtils.baseDate(),
                isStartTime,
                CustomCalendarFragment.Type.TIME);
        calendarFragment.show(getSupportFragmentManager(), "time");
        calendarFragment.setCallback(new CustomCalendarFragment.OnRangeSelectedListener() {
            @Override
            public void onRangeSelected(long timeStart, long timeEnd) {
                hasTimeRange = true;
                // Removing the base date turns the picker's clock times back into milliseconds
                // since midnight.
                timeRangeStart = (timeStart - TimeFormatUtils.baseDate());
                timeRangeEnd = (timeEnd - TimeFormatUtils.baseDate());
                // A start at or after the end is read as overnight and a day is added, so equal
                // times become a full 24-hour window.
                if (timeRangeStart >= timeRangeEnd) {
                    timeRangeEnd = (int) (timeRangeEnd + 24 * 60 * 60 * 1000L);
                }
                refreshTimeLabels();
            }
        });
    }

    /**
     * 根据重复时间数组刷新周views
     */
    private void refreshWeekDayViews(List<Integer> weekList) {
        // Flags are set before the views are painted from them.
        setSelectedWeekDays(weekList);
        weekDayViews[0] = (TextView) findViewById(R.id.scene_date_repeat_1);
        weekDayViews[1] = (TextView) findViewById(R.id.scene_date_repeat_2);
        weekDayViews[2] = (TextView) findViewById(R.id.scene_date_repeat_3);
        weekDayViews[3] = (TextView) findViewById(R.id.scene_date_repeat_4);
        weekDayViews[4] = (TextView) findViewById(R.id.scene_date_repeat_5);
        weekDayViews[5] = (TextView) findViewById(R.id.scene_date_repeat_6);
        weekDayViews[6] = (TextView) findViewById(R.id.scene_date_repeat_7);
        // Each view is painted from its flag and given a handler that toggles it and repaints.
        for (int i = 0; i < weekDaySelected.length; i++) {
            weekDayViews[i].setBackgroundResource(weekDaySelected[i] ? R.drawable.bg_circle_color : R.drawable.bg_circle_color_disable);
            final int pos = i;
            weekDayViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the only selected day is refused with a toast, so the UI always
                    // keeps at least one weekday.
                    if (weekDaySelected[pos] && countSelectedWeekDays() == 1) {
                        ToastUtil.showShort(hostContext, R.string.scene_need_set_week_one);
                        return;
                    }
                    weekDaySelected[pos] = !weekDaySelected[pos];
                    weekDayViews[pos].setBackgroundResource(weekDaySelected[pos] ? R.drawable.bg_circle_color : R.drawable.bg_circle_color_disable);
                }
            });
        }
    }

    /**
     * 根据重复星期列表设置每天的选中状态，列表为空时全部选中
     *
     * @param week 重复星期的序号列表（1-7）
     */
    public void setSelectedWeekDays(List<Integer> week) {
        // A null list is treated like an empty one, and numbers outside 1-7 match no day.
        for (int i = 0; i < 7; i++) {
            if (week == null || week.isEmpty() || week.contains((i + 1))) {
                weekDaySelected[i] = true;
            } else {
                weekDaySelected[i] = false;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Routes the four date/time layouts to the pickers; the boolean tells the picker which end
        // is being edited.
        switch (v.getId()) {
            case R.id.layout_date_start: {
                showDatePicker(true);
                break;
            }
            case R.id.layout_date_end: {
                showDatePicker(false);
                break;
            }
            case R.id.layout_time_start: {
                showTimePicker(true);
                break;
            }
            case R.id.layout_time_end: {
                showTimePicker(false);
                break;
            }
        }
    }

    @Override
    public void bindViews() {
        // Kept for the toasts shown from anonymous listeners.
        hostContext = this;
        holidayLayout = (LinearLayout) findView(R.id.scene_date_holiday);
        // New rules default to skipping holidays; loadRule overwrites this when the rule has a
        // repeat.
        holidayLayout.setSelected(true);
        holidayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holidayLayout.setSelected(!holidayLayout.isSelected());
            }
        });
        startDateText = (TextView) findView(R.id.text_date_start);
        endDateText = (TextView) findView(R.id.text_date_end);
        startTimeText = (TextView) findView(R.id.text_time_start);
        endTimeText = (TextView) findView(R.id.text_time_end);
        startDateLayout = findViewById(R.id.layout_date_start);
        endDateLayout = findViewById(R.id.layout_date_end);
        startTimeLayout = findViewById(R.id.layout_time_start);
        endTimeLayout = findViewById(R.id.layout_time_end);
        startDateLayout.setOnClickListener(this);
        endDateLayout.setOnClickListener(this);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        // Must run after the views above are bound, because loadRule sets holidayLayout and
        // refreshWeekDayViews; the labels and title depend on what it loads.
        loadRule();
        refreshTimeLabels();
        initTitleBar();
    }

    @Override
    public int getLayoutId() {
        return R.layout.scene_activity_time_rule;
    }

    @Override
    public BasePresenter getPresenter() {
        // This screen has no presenter.
        return null;
    }
}
