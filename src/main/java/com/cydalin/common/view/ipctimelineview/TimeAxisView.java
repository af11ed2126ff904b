/*
 * Builds a horizontally scrolling time ruler from a RecyclerView of fixed-width tick items, with a
 * marker image centred over it. The items cover 24 hours either side of the current hour in
 * 10-minute steps. Pixel offsets map linearly to time, so the time under the view centre is read
 * from the scroll offset, and any time can be scrolled to by the inverse calculation. Touch and
 * scroll-state callbacks share a touching flag and a Handler, so about a second after a
 * finger-driven scroll settles, the centred time is stored and reported to the listener.
 */
package com.cydalin.common.view.ipctimelineview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TimeAxisView extends FrameLayout {
    private static final String TAG = TimeAxisView.class.getSimpleName();

    private LinearLayoutManager layoutManager;
    private ImageView middleImage;
    private RecyclerView recyclerView;

    /**
     * Time kept under the marker; onLayout scrolls back to it on every layout pass.
     */
    private long selectedTime = System.currentTimeMillis();
    private TimeAxisChangeListener onTimeAxisChangeListener;
    private SecondaryTimesProvider delegate;

    /**
     * Ordered, contiguous slots; slot i is the item whose left edge lies at x = i * itemWidth in
     * the list.
     */
    private List<TimeEntry> timeEntries = new ArrayList<>();
    private int hourRange = 24; // 与当前时间相隔小时数，前后各24小时
    private int intervalSeconds = 10 * 60; //刻度间隔
    /**
     * Pixel width of one slot, 40 dp (e.g. 80 px at density 2); each pixel then stands for 600000
     * / 80 = 7500 ms.
     */
    private int itemWidth;

    private Handler handler = new Handler();
    /**
     * Set on finger down and cleared by touchResetRunnable; it gates whether a settled scroll is
     * reported.
     */
    private boolean touching = false; //手指点击

    public TimeAxisView(Context context) {
        super(context);
        initView(context, null);
    }

    public long getCurrentSelectedTime() {
        // Example: itemWidth 80, view width 1080, offset 800 gives scrollX 1340, slot 16, 60 px
        // into it, so the result is slot start + 60 * 600000 / 80 = start + 450000 ms.
        int scrollX = recyclerView.computeHorizontalScrollOffset() + getWidth() / 2;
        int nearIndex = scrollX / itemWidth;
        int newX = scrollX % itemWidth;
        return timeEntries.get(nearIndex).getStartTime() + ((newX * intervalSeconds * 1000) / itemWidth);
    }

    /**
     * Left edge of the first slot (first tick minus half an interval), or 0 when there are no
     * entries.
     */
    public long getMinTime() {
        if (timeEntries.size() > 0) {
            return timeEntries.get(0).getStartTime();
        }
        return 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Mirrors the label band TimeAxisItemView computes (10 plus 20% of height), so the marker
        // starts below the labels.
        int padding = (int) (getHeight() * 0.2f) + 10;
        middleImage.setPadding(0, padding, 0, 0);
        // Re-centres selectedTime without animation on each layout, so size changes keep the same
        // time under the marker.
        scrollToTime(selectedTime, false);
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setDelegate(SecondaryTimesProvider delegate) {
        this.delegate = delegate;
    }

    public void setOnTimeAxisChangeListener(TimeAxisChangeListener onTimeAxisChangeListener) {
        this.onTimeAxisChangeListener = onTimeAxisChangeListener;
    }

    public void setTimeMiddleDrawable(int resId) {
        middleImage.setImageResource(resId);
    }

    private void buildTimeEntries() {
        Calendar start = Calendar.getInstance();
        // Both ends are truncated to the hour before shifting, so ticks fall on :00, :10 and so
        // on; 48 hours at 6 ticks an hour gives 288 entries, with end itself excluded.
        clearSeconds(start);
        start.add(Calendar.HOUR, -hourRange);
        Calendar end = Calendar.getInstance();
        clearSeconds(end);
        end.add(Calendar.HOUR, hourRange);
        SimpleDateFormat integralTimeSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm;ss");
        Calendar temp = (Calendar) start.clone();
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        while (temp.before(end)) {
            TimeEntry entry = new TimeEntry();
            // Slots reach half an interval either side of the tick, e.g. tick 12:00 gives 11:55:00
            // to 12:05:00, so neighbouring slots meet exactly.
            entry.setStartTime(temp.getTimeInMillis() - intervalSeconds * 1000 / 2);
            entry.setEndTime(temp.getTimeInMillis() + intervalSeconds * 1000 / 2);
            entry.setIntegralPoint(isWholeHour(temp));
            // Every tick stores an HH:mm label, but items draw it only when the tick is on the
            // hour.
            entry.setIntegralString(dateFormat.format(temp.getTime()));
            timeEntries.add(entry);
            temp.add(Calendar.SECOND, intervalSeconds);
        }
        Log.v(TAG, timeEntries.toString());
    }

    private void initView(Context context, AttributeSet attrs) {
        // Must be set before the adapter creates items or any offset-to-time conversion runs.
        itemWidth = dpToPx(getContext(), 40);
        recyclerView = new RecyclerView(context, attrs);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(recyclerView, contentParams);

        middleImage = new ImageView(context, attrs);
        middleImage.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams middleImageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        middleImageParams.gravity = Gravity.CENTER;
        // Added after the RecyclerView so the marker draws above it, centred on the point
        // getCurrentSelectedTime reads.
        addView(middleImage, middleImageParams);

        buildTimeEntries();
        recyclerView.setAdapter(new TimeAdapter());
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setOnTouchListener(touchListener);
    }


    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    //手指按下，标记为正在触摸
                    Log.v(TAG, "ACTION_DOWN");
                    // Cancels a pending reset so that a new touch inside the one-second window
                    // keeps the flag set.
                    handler.removeCallbacks(touchResetRunnable);
                    touching = true;
                }
                break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    Log.v(TAG, "ACTION_UP");
                    //手指松开，延迟1000ms清除触摸标记
                    handler.postDelayed(touchResetRunnable, 1000);
                }
            }
            // Returning false leaves the event to the RecyclerView's own scrolling.
            return false;
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Any state change cancels a pending report, so only a scroll that stays idle for the
            // full second is reported.
            handler.removeCallbacks(scrollIdleRunnable);
            // Scrolls that go idle while the flag is clear, such as programmatic ones outside a
            // touch, are not reported.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && touching) {
                handler.postDelayed(touchResetRunnable, 1000);
                if (onTimeAxisChangeListener == null) return;
                handler.postDelayed(scrollIdleRunnable, 1000);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (onTimeAxisChangeListener != null) {
                // dx is the pixel change for this step, not the total offset.
                onTimeAxisChangeListener.onScrollOffsetChanged(TimeAxisView.this, dx);
            }
        }
    };

    private Runnable scrollIdleRunnable = new Runnable() {
        @Override
        public void run() {
            selectedTime = getCurrentSelectedTime();
            onTimeAxisChangeListener.onSelectedTimeChanged(TimeAxisView.this, selectedTime);
        }
    };

    private Runnable touchResetRunnable = new Runnable() {
        @Override
        public void run() {
            // While still scrolling, the flag is cleared after the scroll goes idle instead.
            if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) return;
            touching = false;
        }
    };

    /**
     * 每10秒自动向前滑行10秒
     */
    private Runnable autoAdvanceRunnable = new Runnable() {
        @Override
        public void run() {
            // Steps from the time under the marker rather than selectedTime and reschedules
            // itself; at itemWidth 80, ten seconds is about 1.33 px.
            long target = getCurrentSelectedTime() + 10000;
            scrollToTime(target, true);
            handler.postDelayed(autoAdvanceRunnable, 10000);
        }
    };

    /**
     * 滑行到指定时间
     */
    public void scrollToTime(long time, boolean smoothScroll) {
        // A time outside every slot gives -1, and the call then does nothing and leaves
        // selectedTime unchanged.
        int targetIndex = indexOfTime(time);
        if (targetIndex != -1) {
            int dx = 0;
            int viewWidth = getWidth();
            dx += (itemWidth * targetIndex - viewWidth / 2) - recyclerView.computeHorizontalScrollOffset();
            int stepSize = itemWidth; //步进（一个间隔的长度）
            // Adds the fraction into the slot. With itemWidth 80, width 1080, offset 0, slot 16
            // and 450000 ms past its start, this gives 1280 - 540 + 60 = 800, the inverse of
            // getCurrentSelectedTime.
            dx += (int) ((time - timeEntries.get(targetIndex).getStartTime()) * stepSize / (intervalSeconds * 1000f));
            if (smoothScroll) {
                recyclerView.smoothScrollBy(dx, 0);
            } else {
                recyclerView.scrollBy(dx, 0);
            }
            this.selectedTime = time;
        }
    }

    private int indexOfTime(long time) {
        int result = -1;
        for (int i = 0; i < timeEntries.size(); i++) {
            TimeEntry entry = timeEntries.get(i);
            // Half-open ranges [start, end), so a time on a shared boundary belongs to the later
            // slot.
            if (time < entry.getEndTime() && time >= entry.getStartTime()) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * 判断指定时间是否为整点
     */
    private boolean isWholeHour(Calendar calendar) {
        boolean result = false;
        if (calendar != null) {
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);
            result = (minute == 0) && (second == 0);
        }
        return result;
    }

    /**
     * 截断到整点
     */
    private void clearSeconds(Calendar calendar) {
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    private int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel; e.g. density 2.75 gives 110.5, cast to 110.
        return (int) (dpValue * scale + 0.5f);
    }

    public TimeAxisView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public TimeAxisView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }


    private class TimeAdapter extends RecyclerView.Adapter<TimeItemViewHolder> {

        @Override
        public TimeItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TimeAxisItemView timeAxisItemView = new TimeAxisItemView(getContext());
            // The fixed width keeps x = index * itemWidth, which all offset-to-time maths relies
            // on.
            timeAxisItemView.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            return new TimeItemViewHolder(timeAxisItemView);
        }

        @Override
        public void onBindViewHolder(TimeItemViewHolder holder, int position) {
            TimeEntry timeEntry = timeEntries.get(position);
            if (timeEntry == null) return;
            holder.timeItemView.setIsIntegralPoint(timeEntry.integralPoint);
            holder.timeItemView.setIntegralTitle(timeEntry.getIntegralString());
            // Ranges are requested on every bind; without a delegate the recycled view keeps its
            // previous list.
            if (delegate != null) {
                holder.timeItemView.setSecondaryTimes(delegate.getSecondaryTimes(position, timeEntry));
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Whole-hour items get their own recycle pool, and onCreateViewHolder builds the same
            // view for either type.
            return timeEntries.get(position).integralPoint ? 1 : 0;
        }

        @Override
        public int getItemCount() {
            return timeEntries.size();
        }
    }

    private class TimeItemViewHolder extends RecyclerView.ViewHolder {
        TimeAxisItemView timeItemView;

        public TimeItemViewHolder(View itemView) {
            super(itemView);
            timeItemView = (TimeAxisItemView) itemView;
        }
    }


    /**
     * Offset changes arrive on each scroll step; selection changes arrive from the Handler after a
     * settled touch scroll.
     */
    public interface TimeAxisChangeListener {
        //刻度滑动偏移量变化
        void onScrollOffsetChanged(TimeAxisView view, int offset);

        //刻度选中的时间变化
        void onSelectedTimeChanged(TimeAxisView view, long time);
    }

    /**
     * Returns pixel ranges in item-local coordinates for the item at the given adapter position;
     * null draws none.
     */
    public interface SecondaryTimesProvider {
        List<SecondaryTimeEntry> getSecondaryTimes(int itemViewIndex, TimeEntry entry);
    }


    /**
     * One slot: millisecond bounds around a tick, its HH:mm label, and whether the tick falls on
     * the hour.
     */
    public static class TimeEntry {
        private long startTime;
        private long endTime;
        private String integralString;
        private boolean integralPoint;

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getStartTime() {
            return startTime;
        }

        @Override
        public String toString() {
            return "TimeEntry{" +
                    "startTime=" + startTime +
                    ", endTime=" + endTime +
                    ", isIntegralPoint=" + integralPoint +
                    ", integralString='" + integralString + '\'' +
                    '}';
        }

        public long getEndTime() {
            return endTime;
        }

        public String getIntegralString() {
            return integralString;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public void setIntegralPoint(boolean isIntegralPoint) {
            integralPoint = isIntegralPoint;
        }

        public void setIntegralString(String integralString) {
            this.integralString = integralString;
        }
    }

    /**
     * Pixel range inside one item; both ends default to -1, and an end of -1 draws to the item's
     * right edge.
     */
    public static class SecondaryTimeEntry {
        private int secondaryStartX = -1;
        private int secondaryEndX = -1;

        public int getEndX() {
            return secondaryEndX;
        }

        public int getStartX() {
            return secondaryStartX;
        }

        @Override
        public String toString() {
            return "SecondaryTimeEntry{" +
                    "secondaryStartX=" + secondaryStartX +
                    ", secondaryEndX=" + secondaryEndX +
                    '}';
        }
    }
}
