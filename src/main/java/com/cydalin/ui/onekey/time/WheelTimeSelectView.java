/*
 * Combines an hour wheel and a minute wheel: each change stores the new value and reports the
 * current hour and minute to the listener, if one is set.
 */
package com.cydalin.ui.onekey.time;

import android.widget.LinearLayout;

import com.cydalin.common.view.wheelselection.OnWheelChangedListener;
import com.cydalin.common.view.wheelselection.WheelView;
import com.cydalin.spotmau.R;

public class WheelTimeSelectView extends LinearLayout implements OnWheelChangedListener {
    OnTimeSelectListener listener;
    /**
     * Both stay 0 until their wheel changes.
     */
    int hour;
    int minute;

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // The wheel with id wvHour sets the hour; any other wheel is treated as the minute wheel.
        if (wheel.getId() == R.id.wvHour) {
            hour = newValue;
            if (listener != null) {
                listener.onTimeSelected(hour, minute);
            }
        } else {
            minute = newValue;
            if (listener != null) {
                listener.onTimeSelected(hour, minute);
            }
        }
    }

    public void setOnTimeSelListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    protected WheelTimeSelectView() {
        super(null);
    }

    public interface OnTimeSelectListener {
        void onTimeSelected(int hour, int minute);
    }
}
