/*
 * Draws one recorded-event row in the playback list: outside edit mode it shows the event time,
 * and in edit mode it shows a check mark on selected items. bind stores the SelectableItem of
 * EventInfo so the base class can handle clicks. onFinishInflate must bind the views, including
 * the inherited checkBox, before bind is called.
 */
package com.cydalin.ehouse.ui.ipc.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.business.device.ipc.bean.EventInfo;
import com.cydalin.common.util.Logger;
import com.cydalin.ehouse.ui.ipc.bean.SelectableItem;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoPlaybackListItem extends SelectableListItem<EventInfo> {

    private ImageView iconView;
    private ImageView overlayView;
    private TextView timeView;

    public VideoPlaybackListItem(Context context) {

        super(context);
    }

    public VideoPlaybackListItem(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    private Date getEventDate(EventInfo itemDoorlock) {
        // The event's EventTime is converted through getTimeInMillis so it can be formatted like
        // the screenshot rows.
        long timeinMs = itemDoorlock.EventTime.getTimeInMillis();
        return new Date(timeinMs);
    }

    private void showTime(Date date) {
        if (date != null) {
            // Uses the same format as the screenshot row: default locale and time zone, no leading
            // zeros on month or day, and the 24-hour clock.
            String show_time = new SimpleDateFormat(" M 月 d 日     HH:mm:ss").format(date);
            timeView.setText(show_time);
            timeView.setVisibility(View.VISIBLE);
            timeView.getBackground().setAlpha(50);
        }
    }

    @Override
    protected void onItemOpened() {
    }

    public void bind(SelectableItem<EventInfo> item) {
        Logger.d("VideoListItem", "bind..........");
        this.item = item;

        if (editMode) {
            // edit mode: show check mark only when selected, hide time
            if (item.isSelected) {
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.GONE);
            }

            // The time stays hidden until a later bind outside edit mode calls showTime again.
            timeView.setVisibility(View.GONE);
        } else {

            showTime(getEventDate(item.dataBean));
            checkBox.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        iconView = (ImageView) findViewById(2131362702);
        timeView = (TextView) findViewById(2131362703);
        checkBox = (ImageView) findViewById(2131362705);
        overlayView = (ImageView) findViewById(2131362704);
    }
}
