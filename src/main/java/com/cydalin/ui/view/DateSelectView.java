/*
 * A year/month/day picker made of three wheels that does not let the chosen date pass today. The
 * constructor reads the first selectable year from attributes, inflates the wheels and fills them.
 * Years run from startYear to the current year, months reach today's month in the current year,
 * and days reach today in the current month. onChanged reacts to every wheel move by clamping
 * future choices back to today and rebuilding the month and day ranges. getSelectedTimeMillion
 * turns the wheel positions into a timestamp. currentYear, currentMonth (0-based) and currentDay
 * are captured once in setupWheels and serve as the upper bound from then on.
 */
package com.cydalin.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.view.wheelselection.ArrayWheelAdapter;
import com.cydalin.common.view.wheelselection.OnWheelChangedListener;
import com.cydalin.common.view.wheelselection.WheelConfig;
import com.cydalin.common.view.wheelselection.WheelView;
import com.cydalin.spotmau.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateSelectView extends LinearLayout implements OnWheelChangedListener {

    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;

    private ArrayWheelAdapter yearAdapter;
    private ArrayWheelAdapter monthAdapter;
    private ArrayWheelAdapter dayAdapter;

    // 开始年份
    private int startYear = 2013;

    // 直到现在作为结束 年、月、日
    private int currentYear;
    private int currentMonth;
    private int currentDay;

    public DateSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DateSelect);

        // Overrides the default first year only when the attribute is present; index 0 is the
        // first entry of R.styleable.DateSelect.
        if (a.hasValue(0)) {
            startYear = a.getInt(0, 2013);
        }
        a.recycle();

        createWheelViews();
        setupWheels();
    }

    public DateSelectView(Context context) {
        this(context, null);
    }



    private void setupWheels() {
        GregorianCalendar gc = new GregorianCalendar();
        currentYear = gc.get(GregorianCalendar.YEAR);
        currentMonth = gc.get(GregorianCalendar.MONTH);
        currentDay = gc.get(GregorianCalendar.DAY_OF_MONTH);

        // 创建 年、月、日 滚轮并设置适配器
        yearWheel.applyConfig(getWheelViewConfig());
        yearWheel.addChangedListener(this);
        yearWheel.setLabel("年");
        updateYearAdapter(startYear);
        // The year index is the offset from startYear; for example, with startYear two years
        // before now, the current year sits at index 2.
        yearWheel.setCurrentItem(currentYear - startYear);  // 默认设置为当前年

        monthWheel.applyConfig(getWheelViewConfig());
        monthWheel.addChangedListener(this);
        // For the current year this limits months to the current one and selects it.
        updateMonthAdapter(currentYear);    // 设置月份
        monthWheel.setLabel("月");

        dayWheel.applyConfig(getWheelViewConfig());
        dayWheel.addChangedListener(this);
        dayWheel.setLabel("日");
        dayWheel.setCurrentItem(currentDay - 1); // 默认设置为当前日期
        // For today's year and month this limits days to 1 through currentDay and selects today,
        // replacing the selection made just above.
        updateDayAdapter(currentYear, currentMonth + 1);    // 设置天数
    }

    private void createWheelViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent, then added as a child that fills this LinearLayout.
        View rootView = inflater.inflate(R.layout.view_time_select, null);

        yearWheel = (WheelView) rootView.findViewById(R.id.wv_year);
        monthWheel = (WheelView) rootView.findViewById(R.id.wv_month);
        dayWheel = (WheelView) rootView.findViewById(R.id.wv_day);

        rootView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.addView(rootView);
    }

    /**
     * Reads the year and month as numbers from the adapters' item text at the wheels' positions,
     * then rebuilds the day wheel. Any failure, such as unparsable item text, is logged through
     * SpLogger and leaves the days as they were.
     */
    private void updateDaysFromSelection() {
        try {
            int selectedYearIndex = yearWheel.getCurrentItem();
            int year = Integer.parseInt(yearAdapter.getItem(selectedYearIndex));
            int selectedMonthIndex = monthWheel.getCurrentItem();
            int month = Integer.parseInt(monthAdapter.getItem(selectedMonthIndex));

            updateDayAdapter(year, month);
        } catch (Exception e) {
            SpLogger.logDebug("DateSelectView", "onYearChanged:" + Log.getStackTraceString(e));
        }
    }

    /**
     * 更新月份适配器
     *
     * @param year
     */
    private void updateMonthAdapter(int year) {
        // The current year gets a non-cyclic wheel ending at the current month, so scrolling
        // cannot wrap into future months. Earlier years get a cyclic 1-to-12 wheel reset to the
        // first month.
        if (year == currentYear) {
            // 今年，月份的结束范围为当前月
            monthAdapter = new ArrayWheelAdapter(1, currentMonth + 1);
            monthWheel.setCyclic(false);
            monthWheel.setAdapter(monthAdapter);
            monthWheel.setCurrentItem(currentMonth);    // 默认为当前月份
        } else {
            // 已是过去年份，则月份循环选择
            monthAdapter = new ArrayWheelAdapter(1, 12);
            monthWheel.setCyclic(true);
            monthWheel.setAdapter(monthAdapter);
            monthWheel.setCurrentItem(0);
        }
    }


    private void updateYearAdapter(int startYear) {
        GregorianCalendar gc = new GregorianCalendar();
        // Taken from a fresh calendar, so the range runs from startYear through this year
        // inclusive.
        int endYear = gc.get(GregorianCalendar.YEAR);
        yearAdapter = new ArrayWheelAdapter(startYear, endYear);
        yearWheel.setAdapter(yearAdapter);
    }

    /**
     * 更新天数据适配器
     *
     * @param year
     * @param month
     */
    private void updateDayAdapter(int year, int month) {
        // Here month is 1-based while currentMonth is 0-based, hence the + 1. Outside today's
        // month the full month is offered from day 1; for example, a leap-year February offers 29
        // days.
        if (currentYear == year && month == currentMonth + 1) {
            // 如果已经到当前时间
            dayAdapter = new ArrayWheelAdapter(1, currentDay);
            dayWheel.setAdapter(dayAdapter);
            dayWheel.setCurrentItem(currentDay - 1);    // 默认为当前日
        } else {
            // 已是过去月份，则按该月天数从1日重新选择
            int days = getDaysInMonth(year, month);
            dayAdapter = new ArrayWheelAdapter(1, days);
            dayWheel.setAdapter(dayAdapter);
            dayWheel.setCurrentItem(0);
        }
    }

    /**
     * 获取设置的时间戳
     * @return
     */
    public long getSelectedTimeMillion() {
        // Starts from now, so the hour, minute and second of the result are the current time of
        // day. Wheel indices map directly onto Calendar fields: month index 0 is the first
        // Calendar month, and day index 4 plus one gives the 5th.
        GregorianCalendar gc = new GregorianCalendar();
        gc.set(GregorianCalendar.YEAR, getSelectedYear());
        gc.set(GregorianCalendar.MONTH, getSelectedMonth());
        gc.set(GregorianCalendar.DATE, getSelectedDay() + 1);   // 需要+1

        return gc.getTimeInMillis();
    }

    private int getDaysInMonth(int year, int month) {
        GregorianCalendar gc = new GregorianCalendar();
        // 设置当前日期为月时间
        gc.set(GregorianCalendar.YEAR, year);
        // Calendar months are 0-based, so the 1-based month is shifted down by one.
        gc.set(GregorianCalendar.MONTH, month - 1);
        // 先定位到1日，避免当前日期超出该月天数时滚到下个月
        gc.set(GregorianCalendar.DAY_OF_MONTH, 1);

        // 获取这个月分多少天
        int days = gc.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
        return days;
    }

    private int getSelectedDay() {
        int selectedDayIndex = dayWheel.getCurrentItem();
        return selectedDayIndex;
    }

    private int getSelectedMonth() {
        int selectedMonthIndex = monthWheel.getCurrentItem();
        return selectedMonthIndex;
    }

    private int getSelectedYear() {
        int selectedYearIndex = yearWheel.getCurrentItem();
        return startYear + selectedYearIndex;
    }

    private WheelConfig getWheelViewConfig() {
        // A new config on each call, so each wheel owns its own instance. updateMonthAdapter later
        // overrides the cyclic flag for the month wheel.
        WheelConfig config = new WheelConfig();
        config.textSize = 14;
        config.itemHeight = 16;
        config.visibleItems = 3;
        config.paddingItems = 3;
        config.cyclic = false;
        config.drawShadows = true;

        return config;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Re-binds the three wheel fields by id when this view is inflated from XML; the ids
        // resolve inside the root view added by createWheelViews.
        yearWheel = (WheelView) findViewById(R.id.wv_year);
        monthWheel = (WheelView) findViewById(R.id.wv_month);
        dayWheel = (WheelView) findViewById(R.id.wv_day);
    }


    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Compares ids, so the three wheels must keep distinct ids in view_time_select.
        if (wheel.getId() == yearWheel.getId()) {
            // 如果年份选择的是今年，则月份结束范围需要根据今天的月份来确定
            int year = parseYearItem(newValue);
            // 不能返回到未来的时间
            if (year > currentYear) {
                // Moves the wheel back to the current year's index; updateMonthAdapter then runs
                // with the parsed year.
                yearWheel.setCurrentItem(currentYear - startYear);
            }

            updateMonthAdapter(year);
            updateDaysFromSelection();
        } else if (wheel.getId() == monthWheel.getId()) {
            // 当改变月份时，如果是今年，则月份的结束范围需要确定为当前月份
            int year = parseYearItem(yearWheel.getCurrentItem());
            int month = parseMonthItem(newValue);
            if (year == currentYear) {
                // 选择的时间大于当前时间，则设置为当前时间
                if (month > currentMonth + 1) {
                    // With currentMonth 4, picking month 7 moves the wheel back to index 4, which
                    // shows month 5.
                    monthWheel.setCurrentItem(currentMonth);
                }
            }
            // Rebuilds the days from the wheel positions after any snap back.
            updateDaysFromSelection();
        } else if (wheel.getId() == dayWheel.getId()) {
            // 当改变日期时，如果是当前年月，则日期不能超过今天
            int year = parseYearItem(yearWheel.getCurrentItem());
            int month = parseMonthItem(monthWheel.getCurrentItem());
            int day = parseDayItem(newValue);
            if (year == currentYear && month == currentMonth + 1) {
                // 时间大于当前时间，则设为当前时间
                if (day > currentDay) {
                    // Index currentDay - 1, because the day wheel lists days from 1 starting at
                    // index 0.
                    dayWheel.setCurrentItem(currentDay - 1);
                }
            }
        }

    }

    /**
     * Maps a wheel index to the day number shown there, falling back to today's day when the item
     * text is empty. The month and year helpers below follow the same pattern with their own
     * fallbacks.
     */
    private int parseDayItem(int newValue) {
        int defYear = currentDay;

        String value = dayAdapter.getItem(newValue);

        if (!TextUtils.isEmpty(value)) {
            defYear = Integer.parseInt(value);
        }

        return defYear;
    }

    private int parseMonthItem(int newValue) {
        int defYear = currentMonth + 1;

        String value = monthAdapter.getItem(newValue);

        if (!TextUtils.isEmpty(value)) {
            defYear = Integer.parseInt(value);
        }

        return defYear;
    }

    private int parseYearItem(int newValue) {
        int defYear = currentYear;

        String value = yearAdapter.getItem(newValue);

        if (!TextUtils.isEmpty(value)) {
            defYear = Integer.parseInt(value);
        }

        return defYear;
    }

    /**
     * 设置定位到对应时间
     * @param time
     */
    public void setSelectedTime(long time) {
        GregorianCalendar calendar = new GregorianCalendar();
        // A value of -1 means now; any other value is read as epoch milliseconds. Only the wheel
        // positions move: for example, a time in the third month of startYear selects year index
        // 0, month index 2 and day index day - 1.
        if (time != -1) {
            calendar.setTimeInMillis(time);
        }
        yearWheel.setCurrentItem(calendar.get(Calendar.YEAR) - startYear);
        monthWheel.setCurrentItem(calendar.get(Calendar.MONTH));
        dayWheel.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
    }
}
