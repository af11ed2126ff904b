/*
 * Shows a full-width dialog anchored to the bottom where the user picks a start and an end time of
 * day on one hour wheel and one minute wheel. The wheels edit whichever of startTime or endTime
 * the startSelected flag points at, and the two buttons switch that flag and reload the wheels.
 * loadArguments parses the "H:M" argument strings into both times before initViews binds the views
 * and fills the wheels. Finish checks that start is strictly before end unless directSubmit is
 * set, then passes both times to the listener.
 */
package com.cydalin.ui.dlock;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.view.BaseAlertDialogFragment;
import com.cydalin.ui.view.customcalendarview.CustomNumberPickerView;
import com.cydalin.ui.view.customcalendarview.common.bean.CustomDate;

import java.util.ArrayList;

public class DlockSetTimeDialog extends BaseAlertDialogFragment implements View.OnClickListener {

    private Button startButton;
    private Button endButton;
    private TextView cancelView;
    private TextView finishView;

    private CustomNumberPickerView hourPicker;
    private CustomNumberPickerView minutePicker;

    /**
     * True while the wheels edit startTime and false while they edit endTime; the two buttons'
     * selected states mirror it.
     */
    private boolean startSelected;
    private OnTimeSetListener timeSetListener;

    /**
     * Both objects are changed in place by the wheel listeners and handed as-is to
     * OnTimeSetListener.
     */
    private CustomDate startTime;
    private CustomDate endTime;

    private ArrayList<String> hours;
    private ArrayList<String> minutes;
    /**
     * When true, finish reports the times without checking their order.
     */
    private boolean directSubmit;
    private BaseActivity host;

    /**
     * Builds two-digit labels ("00".."23" and "00".."59"), so each label's index equals its value,
     * for example index 7 holds "07". This runs after bindViews because updatePickers needs the
     * wheels.
     */
    private void resetFragmentFlags() {
        hours = new ArrayList<>(24);
        for (int h = 0; h < 24; ++h) {
            if (h < 10) {
                hours.add("0" + h);
            } else {
                hours.add("" + h);
            }
        }
        minutes = new ArrayList<>(60);
        for (int m = 0; m < 60; ++m) {
            minutes.add(m < 10 ? ("0" + m) : ("" + m));
        }
        updatePickers();
    }

    private void updatePickers() {
        // Hour and minute are used directly as list indexes; this relies on the label order built
        // in resetFragmentFlags.
        hourPicker.setData(hours, (startSelected ? startTime : endTime).hour);
        minutePicker.setData(minutes, (startSelected ? startTime : endTime).min);
    }

    public void setDirectSubmit(boolean directSubmit) {
        this.directSubmit = directSubmit;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_settime_cancel:
                dismiss();
                break;
            case R.id.tv_settime_finish:
                if (directSubmit) {
                    if (timeSetListener != null) {
                        timeSetListener.onTimeSet(startTime, endTime);
                    }
                    dismiss();
                    return;
                }

                // Checks hours first and compares minutes only on equal hours: 22:30 to 06:00 is
                // rejected here, so a range that crosses midnight passes only with directSubmit.
                if (startTime.hour > endTime.hour) {
                    host.showMessage(ResourceUtils.getString(R.string.dlock_settime_startbig));
                    return;
                } else if (startTime.hour == endTime.hour && startTime.min > endTime.min) {
                    host.showMessage(ResourceUtils.getString(R.string.dlock_settime_startbig));
                    return;
                }
                // Equal times get their own message, so only a start strictly before the end
                // reaches the listener.
                if (startTime.hour == endTime.hour && startTime.min == endTime.min) {
                    host.showMessage(ResourceUtils.getString(R.string.dlock_settime_same));
                    return;
                }

                if (timeSetListener != null) {
                    timeSetListener.onTimeSet(startTime, endTime);
                }
                dismiss();
                break;
            case R.id.btn_settime_start_time:
                // Acts only when the selection actually changes; it reloads the wheels with the
                // other time and swaps the button highlight.
                if (!startSelected) {
                    startSelected = true;
                    updatePickers();
                    startButton.setSelected(startSelected);
                    endButton.setSelected(!startSelected);
                }
                break;
            case R.id.btn_settime_end_time:
                if (startSelected) {
                    startSelected = false;
                    updatePickers();
                    startButton.setSelected(startSelected);
                    endButton.setSelected(!startSelected);
                }
                break;
        }
    }

    /**
     * start and end are expected as colon-separated hour and minute strings; passing null for
     * either gives the whole-day default in loadArguments.
     */
    public static DlockSetTimeDialog newInstance(String start, String end, boolean startSelected) {
        //创建fragment的时候，可以为其传递参数
        DlockSetTimeDialog fragment = new DlockSetTimeDialog();
        Bundle args = new Bundle();
        args.putString("start_time", start);
        args.putString("end_time", end);
        args.putBoolean("is_start", startSelected);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void loadArguments() {
        // The host must be a BaseActivity, otherwise this cast throws; it is used to show the
        // validation messages.
        host = (BaseActivity) getActivity();
        setCancelable(true);
        if (getArguments() != null) {
            String startTime = getArguments().getString("start_time");
            String endTime = getArguments().getString("end_time");
            SpLogger.logDebug("DlockSetTimeDialog","startTime == " + startTime + "end == " + endTime);
            startSelected = getArguments().getBoolean("is_start");
            this.startTime = new CustomDate();
            this.endTime = new CustomDate();
            // Both strings must be present; if only one is null, the other is ignored as well.
            if(startTime == null || endTime == null){
                // Default range covers the whole day
                this.startTime.hour = 0;
                this.startTime.min = 0;
                this.endTime.hour = 23;
                this.endTime.min = 59;
                return;
            }

            // Takes the first two colon-separated fields; "08:30" gives hour 8 and minute 30. A
            // string without a colon or with non-numeric parts throws here.
            this.startTime.hour = Integer.valueOf(startTime.split(":")[0]);
            this.startTime.min = Integer.valueOf(startTime.split(":")[1]);
            this.endTime.hour = Integer.valueOf(endTime.split(":")[0]);
            this.endTime.min = Integer.valueOf(endTime.split(":")[1]);
        }
    }

    private void bindViews(View view) {
        startButton = (Button) view.findViewById(R.id.btn_settime_start_time);
        endButton = (Button) view.findViewById(R.id.btn_settime_end_time);

        cancelView = (TextView) view.findViewById(R.id.tv_settime_cancel);
        finishView = (TextView) view.findViewById(R.id.tv_settime_finish);
        hourPicker = (CustomNumberPickerView) view.findViewById(R.id.cnv_settime_hour);
        minutePicker = (CustomNumberPickerView) view.findViewById(R.id.cnv_settime_min);

        // The initial highlight follows the is_start argument.
        startButton.setSelected(startSelected);
        endButton.setSelected(!startSelected);
        startButton.setOnClickListener(this);
        endButton.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        finishView.setOnClickListener(this);

        hourPicker.setOnSelectListener(new CustomNumberPickerView.OnSelectListener() {

            @Override
            public void onSelect(String text) {
                // Writes the parsed label into the active time and then reloads the wheel at that
                // stored value.
                if (startSelected) {
                    startTime.hour = Integer.valueOf(text);
                    hourPicker.setData(hours, startTime.hour);
                } else {
                    endTime.hour = Integer.valueOf(text);
                    hourPicker.setData(hours, endTime.hour);
                }
            }
        });
        minutePicker.setOnSelectListener(new CustomNumberPickerView.OnSelectListener() {

            @Override
            public void onSelect(String text) {
                if (startSelected) {
                    startTime.min = Integer.valueOf(text);
                    minutePicker.setData(minutes, startTime.min);
                } else {
                    endTime.min = Integer.valueOf(text);
                    minutePicker.setData(minutes, endTime.min);
                }
            }
        });
    }

    public void setOnTimeSetListener(OnTimeSetListener timeSetListener) {
        this.timeSetListener = timeSetListener;
    }

    /**
     * Receives the dialog's own CustomDate objects, not copies made by this class.
     */
    public interface OnTimeSetListener {
        void onTimeSet(CustomDate startTime, CustomDate endTime);
    }

    @Override
    protected void initViews(View mView) {
        // The views must be bound first, because resetFragmentFlags ends by calling updatePickers
        // on the wheels.
        bindViews(mView);
        resetFragmentFlags();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dlock_settime;
    }

    @Override
    protected double getWidthRatio() {
        return 1;
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected double getHeightRatio() {
        return -2;
    }
}
