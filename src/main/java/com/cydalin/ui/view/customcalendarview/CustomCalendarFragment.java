/*
 * Bottom dialog for picking a start and end date-time, or a single date or time, depending on
 * Type. newInstance stores the initial range, the active side and the type as arguments. onCreate
 * reads them into startDate and endDate, and onViewCreated binds views, hides parts per type and
 * loads the active side into the date and time views. Switching sides saves the views' values into
 * the side being left, then loads the other side. Finish saves again, checks the order unless
 * reversed ranges are allowed, and passes both values in milliseconds to the callback.
 */
package com.cydalin.ui.view.customcalendarview;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.ui.view.customcalendarview.common.bean.CustomDate;
import com.cydalin.ui.view.customcalendarview.common.util.DateUtil;

public class CustomCalendarFragment extends DialogFragment implements View.OnClickListener {
    private TextView cancelButton;
    private OnRangeSelectedListener callback;
    private Button endButton;
    private CustomDate endDate;
    private TextView finishButton;
    private boolean isStartSelected = true;
    private Activity hostActivity;
    private CalendarDateView dateView;
    private CalendarTimeView timeView;
    private boolean allowReversedRange = true;
    /**
     * Stored as an ordinal and compared with Type ordinals in bindViews.
     */
    private int pickerType = Type.NORMAL.ordinal();
    private Button startButton;
    private CustomDate startDate;

    public interface OnRangeSelectedListener {
        void onRangeSelected(long startMillis, long endMillis);
    }

    public enum Type {
        NORMAL,
        DATE,
        TIME,
        DATE_POINT,
        TIME_POINT
    }

    public static CustomCalendarFragment newInstance(long startTime, long endTime, boolean isStart, Type type) {
        CustomCalendarFragment customCalendarFragment = new CustomCalendarFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("start_time", startTime);
        bundle.putLong("end_time", endTime);
        bundle.putBoolean("is_start", isStart);
        bundle.putInt("type", type.ordinal());
        customCalendarFragment.setArguments(bundle);
        return customCalendarFragment;
    }

    private void readArguments(Bundle bundle) {
        long currentTimeMillis;
        // Without arguments both times stay 0, which is not negative, so the fallback below does
        // not apply.
        long j = 0;
        if (getArguments() != null) {
            currentTimeMillis = getArguments().getLong("start_time");
            j = getArguments().getLong("end_time");
            this.isStartSelected = getArguments().getBoolean("is_start");
            this.pickerType = getArguments().getInt("type");
        } else {
            currentTimeMillis = 0;
        }
        // Negative times fall back to a range from now to one day later.
        if (currentTimeMillis < 0 || j < 0) {
            currentTimeMillis = System.currentTimeMillis();
            j = currentTimeMillis + 86400000;
        }
        this.startDate = DateUtil.getDateFromMillis(currentTimeMillis);
        this.endDate = DateUtil.getDateFromMillis(j);
    }

    private long getEndMillis() {
        return DateUtil.toMillis(this.endDate);
    }

    private long getStartMillis() {
        return DateUtil.toMillis(this.startDate);
    }

    private void updateSelection() {
        this.startButton.setSelected(this.isStartSelected);
        this.endButton.setSelected(!this.isStartSelected);
        // The calendar jumps to whichever side is now active.
        this.dateView.setSelectedDate(this.isStartSelected ? getStartMillis() : getEndMillis());
    }

    private void saveSelectedDate() {
        if (this.isStartSelected) {
            // The date comes from the calendar first and fillTime then overwrites its hour and
            // minute. Reversing these steps would lose the picked time.
            this.startDate = this.dateView.getCurDate();
            this.startDate = this.timeView.fillTime(this.startDate);
            return;
        }
        this.endDate = this.dateView.getCurDate();
        this.endDate = this.timeView.fillTime(this.endDate);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        WindowManager.LayoutParams attributes = getDialog().getWindow().getAttributes();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Relies on hostActivity, which is assigned in onCreate.
        this.hostActivity.getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        attributes.width = widthPixels;
        // -2 is WRAP_CONTENT, and gravity 80 is Gravity.BOTTOM, so the dialog spans the screen
        // width and sits at the bottom.
        attributes.height = -2;
        attributes.gravity = 80;
        getDialog().getWindow().setAttributes(attributes);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.hostActivity = getActivity();
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog);
        setCancelable(true);
        // startDate and endDate are first set here, and later only by saveSelectedDate;
        // getStartMillis, getEndMillis and onViewCreated read them.
        readArguments(bundle);
    }

    public void setAllowReversedRange(boolean allow) {
        this.allowReversedRange = allow;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_calendar_end_time:
                // Saving before flipping the flag stores the views' values into the side being
                // left. Flipping first would write them into the other side.
                saveSelectedDate();
                this.isStartSelected = false;
                updateSelection();
                // The flag was just set, so this picks endDate, and the next case picks startDate.
                this.timeView.refreshTime(this.isStartSelected ? this.startDate : this.endDate);
                return;
            case R.id.btn_calendar_start_time:
                saveSelectedDate();
                this.isStartSelected = true;
                updateSelection();
                this.timeView.refreshTime(this.isStartSelected ? this.startDate : this.endDate);
                return;
            case R.id.tv_calendar_cancel:
                dismiss();
                return;
            case R.id.tv_calendar_finish:
                saveSelectedDate();
                // With allowReversedRange false and a start later than the end, a toast is shown
                // and the dialog stays open. With the default true, any order is accepted.
                if (this.allowReversedRange || getStartMillis() <= getEndMillis()) {
                    // The callback is optional, and the dialog is dismissed whether or not one is
                    // set.
                    if (this.callback != null) {
                        this.callback.onRangeSelected(getStartMillis(), getEndMillis());
                    }
                    dismiss();
                    return;
                }
                ToastUtil.showShort(this.hostActivity, R.string.doorlock_edit_time_error1);
                return;
            default:
                return;
        }
    }

    private void bindViews(View view) {
        this.cancelButton = (TextView) view.findViewById(R.id.tv_calendar_cancel);
        this.finishButton = (TextView) view.findViewById(R.id.tv_calendar_finish);
        this.startButton = (Button) view.findViewById(R.id.btn_calendar_start_time);
        this.endButton = (Button) view.findViewById(R.id.btn_calendar_end_time);
        // Initial highlight of the side chosen through newInstance.
        this.startButton.setSelected(this.isStartSelected);
        this.endButton.setSelected(!this.isStartSelected);
        this.cancelButton.setOnClickListener(this);
        this.finishButton.setOnClickListener(this);
        this.startButton.setOnClickListener(this);
        this.endButton.setOnClickListener(this);
        // dateView and timeView are bound before the type branches return, since onViewCreated
        // uses both for every type.
        this.dateView = (CalendarDateView) view.findViewById(R.id.view_calendar_date);
        this.timeView = (CalendarTimeView) view.findViewById(R.id.ll_calendar_hour);
        // DATE_POINT leaves only the calendar and TIME_POINT only the time picker; DATE and TIME
        // keep the start/end buttons but hide time or date; NORMAL shows everything.
        if (this.pickerType == Type.DATE_POINT.ordinal()) {
            view.findViewById(R.id.ll_calendar_menu).setVisibility(View.GONE);
            view.findViewById(R.id.view_line_two).setVisibility(View.GONE);
            this.timeView.setVisibility(View.GONE);
            return;
        } else if (this.pickerType == Type.TIME_POINT.ordinal()) {
            view.findViewById(R.id.ll_calendar_menu).setVisibility(View.GONE);
            view.findViewById(R.id.view_line_two).setVisibility(View.GONE);
            view.findViewById(R.id.ll_calendar_date).setVisibility(View.GONE);
            return;
        } else if (this.pickerType == Type.DATE.ordinal()) {
            this.timeView.setVisibility(View.GONE);
            view.findViewById(R.id.view_line_two).setVisibility(View.GONE);
            return;
        } else if (this.pickerType == Type.TIME.ordinal()) {
            view.findViewById(R.id.view_hold).setVisibility(View.VISIBLE);
            view.findViewById(R.id.ll_calendar_date).setVisibility(View.GONE);
            view.findViewById(R.id.view_line_two).setVisibility(View.GONE);
            return;
        } else {
            return;
        }
    }

    /**
     * Same as the four-argument factory with Type.NORMAL.
     */
    public static CustomCalendarFragment newInstance(long startTime, long endTime, boolean isStart) {
        CustomCalendarFragment customCalendarFragment = new CustomCalendarFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("start_time", startTime);
        bundle.putLong("end_time", endTime);
        bundle.putBoolean("is_start", isStart);
        bundle.putInt("type", Type.NORMAL.ordinal());
        customCalendarFragment.setArguments(bundle);
        return customCalendarFragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_custom_calendar, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        bindViews(view);
        // The calendar opens on the active side's date. The explain colour is passed as the
        // current-day colour and the primary colour as the unreach-day colour.
        this.dateView.setupCards(this.isStartSelected ? getStartMillis() : getEndMillis(), ResourceUtils.getColor(R.color.public_color_text_explain), ResourceUtils.getColor(R.color.public_color_text_primary));
        // Hour and minute of the active side are copied into the time picker.
        this.timeView.setTime(this.isStartSelected ? this.startDate : this.endDate);
    }

    public void setCallback(OnRangeSelectedListener onRangeSelectedListener) {
        this.callback = onRangeSelectedListener;
    }
}
