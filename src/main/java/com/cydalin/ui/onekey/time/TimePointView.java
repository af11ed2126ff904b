/*
 * Row view for one time point: a click on the tvTimeDel view or the tvTime view is forwarded to
 * the listener with the point's id and index.
 */
package com.cydalin.ui.onekey.time;

import android.view.View;
import android.widget.LinearLayout;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.scene.bean.TimePoint;

public class TimePointView extends LinearLayout implements View.OnClickListener {
    /**
     * Must be set through setOnDelListener, and point must be assigned, before any click, since
     * the handlers use both directly.
     */
    OnTimePointListener deleteListener;
    public TimePoint point;

    private void onTimeClicked() {
        deleteListener.onTimeClick(point.id, point.index);
    }

    private void onDeleteClicked() {
        deleteListener.onDeleteClick(point.id, point.index);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTimeDel:
                onDeleteClicked();
                break;
            case R.id.tvTime:
                onTimeClicked();
                break;
        }
    }

    public void setOnDelListener(OnTimePointListener listener) {
        this.deleteListener = listener;
    }

    protected TimePointView() {
        super(null);
    }

    public interface OnTimePointListener {
        void onTimeClick(int id, int index);

        void onDeleteClick(int id, int index);
    }
}
