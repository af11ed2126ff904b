/*
 * Shows one recorded video as a playback list entry. bind stores the item. In edit mode it shows
 * the selection state and hides the time label. Otherwise it shows the record's start time and
 * hides the icon. The label and icon are found in onFinishInflate, so bind must run after
 * inflation.
 */
package com.cydalin.ui.ipc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.business.device.ipc.record.IPCRecord;
import com.cydalin.business.device.ipc.spotmau.bean.SpRecordInfo;
import com.cydalin.common.util.Logger;
import com.cydalin.spotmau.R;
import com.cydalin.ehouse.ui.ipc.bean.SelectableItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 视频回放页面播放列表条目
 */
public class VideoPlaybackListItem extends SelectableListItem<IPCRecord> {

    private TextView timeLabel;

    public VideoPlaybackListItem(Context context) {
        super(context);
    }

    public VideoPlaybackListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * getStartTime is passed to Date, which reads it as milliseconds since the epoch.
     */
    private Date toStartDate(IPCRecord item) {
        return new Date(item.getStartTime());
    }

    private void showTime(Date date) {
        if (date == null) {
            return;
        }
        DateFormat df = new SimpleDateFormat(" M 月 d 日     HH:mm:ss");
        String time = df.format(date);
        // Reads this.item, so bind must assign the item before it calls showTime. When the record
        // is a SpRecordInfo with a non-empty duplicate string, that string is added after a space.
        if (item.dataBean instanceof SpRecordInfo) {
            String duplicate = ((SpRecordInfo) item.dataBean).getDuplicateStr();
            if (!TextUtils.isEmpty(duplicate)) {
                time = time + " " + duplicate;
            }
        }
        timeLabel.setText(time);
        timeLabel.setVisibility(VISIBLE);
        // Alpha 50 out of 255 leaves the label background mostly transparent.
        timeLabel.getBackground().setAlpha(50);
    }

    @Override
    protected void onNormalClick() {

    }

    public void bind(SelectableItem<IPCRecord> item) {
        Logger.log("VideoListItem", "bind..........");
        this.item = item;
        if (editMode) {
            if (item.isSelected) {
                selectIcon.setVisibility(VISIBLE);
            } else {
                selectIcon.setVisibility(GONE);
            }
            timeLabel.setVisibility(GONE);
        } else {
            showTime(toStartDate(item.dataBean));
            selectIcon.setVisibility(GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        timeLabel = (TextView) findViewById(R.id.video_playback_list_item_time);
        selectIcon = (ImageView) findViewById(R.id.video_playback_list_item_selection);
    }
}
