/*
 * Binds door lock history records into a RecyclerView, using the shared message detail item layout
 * with its media area hidden. setRecords replaces the list and addRecords extends it at either
 * end. After each change updateHeadTimes recomputes every record's headTime, so a date label
 * appears only above the first record of each day, and the whole list is redrawn. Each row shows
 * that label, the time part of ctime, the title and message, and an avatar chosen from the
 * record's user fields.
 */
package com.cydalin.ui.doorlock.history;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.common.util.DateUtils;
import com.cydalin.common.util.ListUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.DoorlockRecord;
import com.cydalin.ui.message.data.MessageDateUtils;

import java.util.ArrayList;

public class DoorLockHistoryAdapter extends RecyclerView.Adapter<DoorLockHistoryAdapter.RecordViewHolder> {
    private Activity activity;

    private ArrayList<DoorlockRecord> records;

    /**
     * A single options object serves every row: avatars are clipped with the full public radius
     * and show the default user icon while loading, when missing, or on error.
     */
    private ImageOptions avatarOptions = new ImageOptions.Builder().placeholder(R.drawable.home_icon_user)
            .fallback(R.drawable.home_icon_user)
            .error(R.drawable.home_icon_user)
            .radius(ResourceUtils.getDimensionPixelSize(R.dimen.public_radius_full))
            .build();

    public DoorLockHistoryAdapter(Activity activity, String deviceName) {
        this.activity = activity;

        ResourceUtils.getString(R.string.dlock_history_item_title_suc);
        ResourceUtils.getString(R.string.dlock_history_item_title_err);
        ResourceUtils.getString(R.string.dlock_history_item_title_auth);
        ResourceUtils.getString(R.string.dlock_history_item_title_threat);

        ResourceUtils.getString(R.string.dlock_history_item_unlocking_type_pwd);
        ResourceUtils.getString(R.string.dlock_history_item_unlocking_type_fp);
        ResourceUtils.getString(R.string.dlock_history_item_unlocking_type_card);
        ResourceUtils.getString(R.string.dlock_history_item_unlocking_type_key);
    }

    private void updateHeadTimes() {
        if (ListUtils.isEmpty(records)) {
            return;
        }

        long startToday = MessageDateUtils.getTodayMillis();
        long startYear = MessageDateUtils.getYearStartMillis();

        final int count = records.size();
        DoorlockRecord record;
        long ctime;
        int daysBetweenToday;
        // Records are compared in list order, so this assumes the list is sorted by ctime. For
        // example, two records from yesterday followed by one from today put labels on the first
        // and third only, because the second has the same day count as the one before it.
        for (int i = 0; i < count; i++) {
            record = records.get(i);
            ctime = DateUtils.parseDate(record.ctime).getTime();
            daysBetweenToday = MessageDateUtils.daysBetween(startToday, ctime);

            // The label is cleared first, so a record that began a day in an earlier pass loses
            // its label once merged pages put an earlier record from the same day before it.
            record.headTime = "";
            if (0 == i) {
                record.headTime = MessageDateUtils.formatDateLabel(daysBetweenToday, ctime > startYear, ctime);
            } else {
                if (daysBetweenToday != MessageDateUtils.daysBetween(startToday, DateUtils.parseDate(records.get(i - 1).ctime).getTime())) {
                    record.headTime = MessageDateUtils.formatDateLabel(daysBetweenToday, ctime > startYear, ctime);
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(RecordViewHolder holder, int pos) {
        if (ListUtils.isEmpty(records)) {
            return;
        }

        final DoorlockRecord record = records.get(pos);

        holder.headerTimeView.setText(record.headTime);
        // An empty headTime hides the header view instead of leaving a blank gap above the row.
        holder.headerTimeView.setVisibility(TextUtils.isEmpty(record.headTime) ? View.GONE : View.VISIBLE);
        holder.timeView.setText(formatTime(record));

        holder.titleView.setText(record.title);

        holder.contentView.setText(record.msg);

        // Uses the app user's avatar when user_id is positive; otherwise uses the lock's avatar
        // only if the lock entry has a nickname, and the default user icon if it has none.
        if (record.user_id > 0) {
            ImageLoader.load(activity, record.user_avatar, holder.icon, avatarOptions);
        } else if (!TextUtils.isEmpty(record.lock_nickname)) {
            ImageLoader.load(activity, record.lock_avatar, holder.icon, avatarOptions);
        } else {
            ImageLoader.clear(activity, holder.icon);
            holder.icon.setImageResource(R.drawable.home_icon_user);
        }
    }

    @Override
    public RecordViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new RecordViewHolder(LayoutInflater.from(activity)
                .inflate(R.layout.msg_view_detail_item, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }


    public void setRecords(ArrayList<DoorlockRecord> records) {
        // While no list is held, the argument itself is adopted without a copy, so later clear and
        // addAll calls change the caller's list. Once a list is held, new contents are copied into
        // it, and null just empties it.
        if (null == this.records) {
            this.records = records;
        } else {
            this.records.clear();
            if (null != records) {
                this.records.addAll(records);
            }
        }
        updateHeadTimes();
        notifyDataSetChanged();
    }

    public void addRecords(boolean atHead, ArrayList<DoorlockRecord> records) {
        if (ListUtils.isEmpty(records)) {
            return;
        }

        // This needs a list already held from setRecords. Headers are recomputed over the whole
        // list because a join between pages can merge or split day groups.
        if (atHead) {
            this.records.addAll(records);
            updateHeadTimes();
            notifyDataSetChanged();
        } else {
            this.records.addAll(0, records);
            updateHeadTimes();
            notifyDataSetChanged();
        }
    }

    // Extracts the HH:mm part of the record's timestamp
    private String formatTime(DoorlockRecord record) {
        if (TextUtils.isEmpty(record.ctime)) {
            return null;
        }
        // Assumes a fixed yyyy-MM-dd, separator, HH:mm layout, where characters 11 to 15 are the
        // five-character time. A non-empty ctime shorter than 16 characters throws
        // StringIndexOutOfBoundsException.
        return record.ctime.substring(11, 16);
    }


    static class RecordViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView titleView;
        TextView contentView;
        TextView timeView;
        TextView headerTimeView;

        RecordViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.image_icon);
            titleView = (TextView) itemView.findViewById(R.id.text_title);
            contentView = (TextView) itemView.findViewById(R.id.text_content);
            timeView = (TextView) itemView.findViewById(R.id.text_time);
            headerTimeView = (TextView) itemView.findViewById(R.id.text_header_time);

            // History rows never fill the shared layout's media block, so it is hidden once when
            // the holder is created.
            itemView.findViewById(R.id.layout_content_media).setVisibility(View.GONE);
        }
    }
}
