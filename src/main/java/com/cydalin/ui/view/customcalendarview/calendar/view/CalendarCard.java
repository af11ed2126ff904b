/*
 * A month calendar grid drawn as a custom Android view, with tap-to-select days. fillDays builds a
 * 6×7 grid of WeekRow rows holding DayCell cells from the static showDate and selectDate, and
 * onDraw paints each cell. onSizeChanged sets the cell sizes. A tap in onTouchEvent maps to a cell
 * through onDayClicked, which updates selectDate, calls the listener and rebuilds the grid.
 * nextMonth and previousMonth change showDate in place and then refresh.
 */
package com.cydalin.ui.view.customcalendarview.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.view.customcalendarview.common.bean.CustomDate;
import com.cydalin.ui.view.customcalendarview.common.util.DateUtil;

public class CalendarCard extends View {
    private OnDateSelectListener listener;

    /**
     * 单元格高度
     */
    private float cellHeight;
    /**
     * 单元格宽度
     */
    private float cellWidth;
    /**
     * 日历的每行数据
     */
    private WeekRow weeks[] = new WeekRow[6];
    private Paint textPaint;
    /**
     * Overwritten in initView from a dimension resource. Also used for the selection circle radius
     * and the text baseline offset in DayCell.draw.
     */
    private int textSize = 44;
    private int viewWidth;
    private int viewHeight;

    private boolean initialized;
    private Paint selectPaint;
    /**
     * onTouch事件使用
     */
    private float downX;
    private float downY;
    /**
     * A copy of the last tapped cell. onDayClicked writes it back into the grid before it copies
     * the newly tapped cell.
     */
    private DayCell lastCell;
    /**
     * The system touch slop in pixels. A down/up pair that moves less than this on both axes
     * counts as a tap.
     */
    private int touchSlop;
    private float strokeWidth = 4;

    /**
     * When false, tapping the already selected day clears the selection instead of selecting it
     * again.
     */
    private boolean selectable = true;
    private boolean selected = false;
    private boolean hideOtherMonth = false;
    private boolean pastSelectable = true;
    private int currentDayColor;
    private int unreachDayColor;
    /**
     * Static, so every CalendarCard instance reads and writes the same selected and shown dates.
     */
    private static CustomDate selectDate;
    private static CustomDate showDate;

    public CustomDate getSelectDate() {
        return this.selectDate;
    }

    /**
     * 点击回调
     *
     */
    public interface OnDateSelectListener {
        void onDateSelected(CustomDate selectDate);
        void onDateChanged(CustomDate selectDate);
    }

    /**
     * 图绘制顺序：与书写顺序一致 排在前面将被排在下面
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int row = 0; row < 6; row++) {
            if (weeks[row] != null)
                weeks[row].draw(canvas);
        }
    }

    public CalendarCard(Context context, AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public CalendarCard(Context context) {
        super(context);
        initView(context);
    }

    public CalendarCard(Context context, long timeInMills, OnDateSelectListener listener) {
        this(context, timeInMills, listener, true);
    }
    /**
     * The fields read by fillDays are set first, because initView ends by calling fillDays. That
     * call reads showDate and may call the listener.
     */
    public CalendarCard(Context context, long timeInMills, OnDateSelectListener listener, boolean allow) {
        super(context);
        this.listener = listener;
        selectable = allow ? true : false;
        selected = allow ? true : false;
        currentDayColor = ResourceUtils.getColor(R.color.public_color_text_primary);
        unreachDayColor = ResourceUtils.getColor(R.color.public_color_text_explain);
        // When allow is false, null goes to the CustomDate overload. With selectable already
        // false, selectDate stays null.
        if (allow) {
            setSelectDate(timeInMills);
        } else {
            setSelectDate(null);
        }
        setShowDate(timeInMills);
        initView(context);
    }
    /**
     * 指定当前选中的日期
     * @param timeInMills
     */
    public void setSelectDate(long timeInMills) {
        // getDateFromMillis returns null for millis of zero or less, so such input selects today
        // instead.
        CalendarCard.selectDate = DateUtil.getDateFromMillis(timeInMills);
        if(CalendarCard.selectDate == null){
            CalendarCard.selectDate = new CustomDate();
        }
    }
    /**
     * 指定当前展示的日期
     * @param timeInMills
     */
    public void setShowDate(long timeInMills) {
        CalendarCard.showDate = DateUtil.getDateFromMillis(timeInMills);
        if(CalendarCard.showDate == null){
            CalendarCard.showDate = new CustomDate();
        }
    }
    /**
     * 指定当前选中的日期
     * @param specifiedDay
     */
    public void setSelectDate(CustomDate specifiedDay) {
        CalendarCard.selectDate = specifiedDay;
        // A null date is replaced by today only while selectable. Otherwise null stays and means
        // "nothing selected".
        if(selectable&&CalendarCard.selectDate == null){
            CalendarCard.selectDate = new CustomDate();
        }

    }
    /**
     * 指定当前展示的日期
     * @param specifiedDay
     */
    public void setShowDate(CustomDate specifiedDay) {
        CalendarCard.showDate = specifiedDay;
        if(CalendarCard.showDate == null){
            CalendarCard.showDate = new CustomDate();
        }
    }

    public CalendarCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 日历单元格类
     */
    class DayCell {
        public CustomDate date;
        public DayType type;
        public int row;
        public int column;

        public DayCell(CustomDate date, DayType type, int column, int row) {
            this.date = date;
            this.type = type;
            this.column = column;
            this.row = row;
        }

        /**
         * textPaint is shared by all cells, so its color is set here before each drawText.
         */
        public void draw(Canvas canvas) {
            String dateStr = "" + date.day;
            switch (type) {
                case SELECT_DAY:
                    // When selected, a filled circle of radius 0.8×textSize is centred in the cell
                    // (for example column 2 with cellWidth 100 gives x 250.5) and the text is
                    // drawn white on top.
                    if (selected) {
                        //设置选中背景
                        canvas.drawCircle((float)(((double) column + 0.5d) * (double) cellWidth + 0.5), (float)(((double) row + 0.5d) * (double) cellHeight + 0.5), (float)((double) textSize * 0.8), selectPaint);
                        textPaint.setColor(ResourceUtils.getColor(R.color.public_color_white));
                    } else {
                        textPaint.setColor(ResourceUtils.getColor(R.color.public_color_text_explain));
                    }
                    break;
                case CURRENT_MONTH_DAY:
                    textPaint.setColor(currentDayColor);
                    break;
                case NEXT_MONTH_DAY:
                case PAST_MONTH_DAY:
                    textPaint.setColor(Color.WHITE);

                    break;
                case UNREACH_DAY:
                    textPaint.setColor(unreachDayColor);
                    break;
            }
            // The x position centres the text by subtracting half its measured width from the cell
            // centre. The y position is a baseline 0.38×textSize below the cell centre, so the
            // digits sit roughly in the middle of the cell.
            canvas.drawText(dateStr, (float)(((double) column + 0.5d) * cellWidth + 0.5 - (double) textPaint.measureText(dateStr) / 2), (float)(((double) row + 0.5d) * cellHeight + 0.5 + (double) (float) (textSize * 0.38) + 0.5), textPaint);
        }
    }

    /**
     * 日历行类
     */
    class WeekRow {
        public DayCell[] cells = new DayCell[7];

        public void draw(Canvas canvas) {
            for (int col = 0; col < cells.length; col++) {
                if (cells[col] != null)
                    cells[col].draw(canvas);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw,
                                 int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        //设计行列尺寸
        cellHeight = viewHeight / 6;
        cellWidth = viewWidth / 7;
        int size = Math.max(viewHeight / 6, viewWidth / 7);
        if (!initialized) {
            initialized = true;
        }
    }

    /**
     * 触摸事件监听
     *
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the down and up positions matter. The cell is chosen from the down point.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float disX = event.getX() - downX;
                float disY = event.getY() - downY;
                if (Math.abs(disX) < touchSlop && Math.abs(disY) < touchSlop) {
                    // For example, downX 250 with cellWidth 100 gives column 2.
                    int col = (int) (downX / cellWidth);
                    int row = (int) (downY / cellHeight);
                    onDayClicked(col, row);
                }
                break;
        }
        // Always consuming the event keeps ACTION_DOWN claimed, which is what lets this view
        // receive the matching ACTION_UP.
        return true;
    }

    //设置日期数字颜色
    public void setDayColor(int currentDayColor, int unreachDayColor) {
        this.currentDayColor = currentDayColor;
        this.unreachDayColor = unreachDayColor;
    }

    /*设置是否可以点击其他月份*/
    public void setIsHideEnable(boolean isHide) {
        this.hideOtherMonth = isHide;
    }

    /*设置是否可以点击过去日期*/
    public void setIsPastEnable(boolean isPast) {
        this.pastSelectable = isPast;
    }


    /**
     * 初始化绘图类与尺寸
     */
    private void initView(Context context) {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Both paints and the touch slop must exist before fillDays runs, because onDraw and
        // onTouchEvent read them.
        textSize = ResourceUtils.getDimen(R.dimen.public_text_size_primary);
        textPaint.setTextSize(textSize);
        selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectPaint.setStyle(Paint.Style.FILL);
        selectPaint.setColor(ResourceUtils.getColor(R.color.public_color_main));
        selectPaint.setStrokeWidth(strokeWidth);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        fillDays();
    }

    enum DayType {
        SELECT_DAY, // 选中的日期
        CURRENT_MONTH_DAY, // 本月日期
        PAST_MONTH_DAY, // 上个月的日期
        NEXT_MONTH_DAY, // 下个月的日期
        UNREACH_DAY, // 不可选的日期
        PAST;

        private DayType() {

        }
    }

    /**
     * 填充日历数据
     */
    private void fillDays() {
        if (CalendarCard.showDate == null) {
            setShowDate((CustomDate) null);
        }
        // Today's day of month. Used only to mark earlier days of the current month as
        // UNREACH_DAY.
        int currentDay = DateUtil.getCurrentDay();
        //设置目前展示月份天数和布局天数
        int preMonthDays = DateUtil.getMonthDays(CalendarCard.this.showDate.year, CalendarCard.this.showDate.month - 1);
        int currentMonthDays = DateUtil.getMonthDays(CalendarCard.this.showDate.year, CalendarCard.this.showDate.month);
        int currentWeekDay = DateUtil.getMonthStartWeek(CalendarCard.this.showDate.year, CalendarCard.this.showDate.month);
        //根据日期获取显示的时间
        boolean isCurrentMonth = DateUtil.isCurrentMonth(CalendarCard.this.showDate);
        // The previous month is reached as month - 1. getMonthDays and the CustomDate constructor
        // wrap month 0 to December of the previous year.
        showingPastMonth = DateUtil.isPastMonth(CalendarCard.this.showDate);
        // False whenever selectDate is null, so no SELECT_DAY cell is built.
        hasSelectedDay = DateUtil.isSameMonth(CalendarCard.this.selectDate, CalendarCard.this.showDate);
        int day = 0;
        // Fills all 42 cells. Index = column + row×7, and currentWeekDay is the first weekday (0 =
        // Sunday). For example, with currentWeekDay 3, a 30-day previous month and a 31-day month:
        // indexes 0–2 hold days 28–30 of the previous month, indexes 3–33 hold days 1–31, and
        // index 34 holds next-month day 34 − 3 − 31 + 1 = 1.
        for (int row = 0; row < 6; row++) {
            weeks[row] = new WeekRow();
            for (int column = 0; column < 7; column++) {
                int index = column + row * 7;
                if (index >= currentWeekDay && index < currentWeekDay + currentMonthDays) {
                    day++;
                    //当前月天数
                    weeks[row].cells[column] = new DayCell(CustomDate
                            .modifiDayForObject(CalendarCard.this.showDate, day), DayType.CURRENT_MONTH_DAY, column, row);
                    // 本月已过去的日期不可用
                    if (isCurrentMonth && day < currentDay) {
                        // Later assignments replace earlier ones for the same cell. The order is
                        // current-month, then unreachable, then selected, so a selected day shows
                        // as SELECT_DAY even when it is in the past.
                        weeks[row].cells[column] = new DayCell(CustomDate
                                .modifiDayForObject(CalendarCard.this.showDate, day), DayType.UNREACH_DAY, column, row);
                    }
                    // 过去月份的日期不可用
                    if (showingPastMonth) {
                        weeks[row].cells[column] = new DayCell(CustomDate
                                .modifiDayForObject(CalendarCard.this.showDate, day), DayType.UNREACH_DAY, column, row);
                    }
                    // 设置被选中的日期
                    if (hasSelectedDay && CalendarCard.this.selectDate.day == day) {
                        // 待设置的日期
                        CustomDate destDate = CustomDate.modifiDayForObject(CalendarCard.this.selectDate, CalendarCard.this.selectDate.day);
                        weeks[row].cells[column] = new DayCell(destDate, DayType.SELECT_DAY, column, row);
                    }

                } else if (index < currentWeekDay) {
                    //上月剩余天数
                    weeks[row].cells[column] = new DayCell(new CustomDate(
                            CalendarCard.this.showDate.year, CalendarCard.this.showDate.month - 1, preMonthDays
                            - (currentWeekDay - index - 1)), DayType.PAST_MONTH_DAY, column, row);
                } else if (index >= currentWeekDay + currentMonthDays) {
                    //下月剩余天数
                    weeks[row].cells[column] = new DayCell(new CustomDate(
                            CalendarCard.this.showDate.year, CalendarCard.this.showDate.month + 1, index - currentWeekDay - currentMonthDays + 1), DayType.NEXT_MONTH_DAY, column, row);
                }
            }
        }
        //回传当前展示的日期
        if (listener != null) {
            // Runs on every fill, including the one from initView, and passes the shown month's
            // date rather than the selected one.
            listener.onDateSelected(CalendarCard.this.showDate);
        }
    }

    /**
     * 刷新数据源
     */
    public void refresh() {
        fillDays();
        // postInvalidate schedules the redraw of the rebuilt grid and may be called from any
        // thread.
        postInvalidate();
    }
    //获取下一个月
    public void nextMonth() {
        //日历的左滑的月份和年份切换
        if (CalendarCard.this.showDate.month == 12) {
            // Wraps from December to January of the next year. This changes the shared static
            // showDate in place.
            CalendarCard.this.showDate.month = 1;
            CalendarCard.this.showDate.year++;
        } else {
            CalendarCard.this.showDate.month++;
        }
        refresh();
    }
    //获取上一个月
    public void previousMonth() {
        //日历的右滑的月份和年份切换
        if (CalendarCard.this.showDate.month == 1) {
            // Wraps from January to December of the previous year.
            CalendarCard.this.showDate.month = 12;
            CalendarCard.this.showDate.year--;
        } else {
            CalendarCard.this.showDate.month--;
        }
        refresh();
    }

    private boolean showingPastMonth;

    private boolean hasSelectedDay;

    /**
     * 设置日历点击的单元格
     *
     * @param col 列索引
     * @param row 行索引
     */
    private void onDayClicked(int col, int row) {

        // 忽略超出范围的点击
        if (col >= 7 || row >= 6)
            return;

        // The stored copy shares its CustomDate object with the original cell, so writing it back
        // keeps the same date instance.
        if (lastCell != null) {
            weeks[lastCell.row].cells[lastCell.column] = lastCell;
        }
        if (weeks[row] != null) {
            //重新拷贝cell
            lastCell = new DayCell(weeks[row].cells[col].date, weeks[row].cells[col].type,
                    weeks[row].cells[col].column, weeks[row].cells[col].row);
            // This is the grid cell's own date object, so setting week and, below, clamping and
            // zeroing the time also change the cell's date.
            CustomDate date = weeks[row].cells[col].date;
            date.week = col;

            // A tap on a previous- or next-month cell is ignored unless hideOtherMonth is true.
            if (showDate.month != date.month && !hideOtherMonth) {
                return;
            }

            // Both sides have hour and minute 0, so only earlier days are rejected when past days
            // are not allowed. Today itself compares equal and passes.
            if (DateUtil.toMillis(date) < DateUtil.toMillis(new CustomDate()) && !pastSelectable){
                return;
            }

            // A date from another month is pulled into the shown month. For example, while March
            // is shown, a tap on April 2 becomes March 31, and a tap on a February day becomes
            // March 1.
            DateUtil.clampDate(date, showDate);
            date.hour = 0;
            date.min = 0;
            // In non-selectable mode, tapping the already selected date clears the selection and
            // reports null.
            if (!selectable && selectDate !=null&&selectDate.day == date.day && selectDate.month == date.month
                    && selectDate.year == date.year) {
                selected = false;
                selectDate = null;
                date = null;
            } else {
                selected = true;
                selectDate = date;
            }

            // Called with no null check, so a card that receives taps needs a listener.
            listener.onDateChanged(date);

            // Rebuilds the grid from the new selectDate, which replaces the lastCell bookkeeping
            // above.
            refresh();
        }
    }

}
