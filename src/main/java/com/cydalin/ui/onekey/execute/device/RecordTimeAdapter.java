/*
 * Shows the record-duration choices from a string-array resource as rows. The row matching the
 * time given to setSelectedTime gets a tick, and the last row gets an arrow as a custom entry.
 * setSelectedTime turns seconds into a row index kept in selectedPosition, and binding reads that
 * index together with selectedTime. A tap passes only the row position to the registered listener,
 * so the caller maps it back to a time. Until setSelectedTime is called, selectedPosition is 0, so
 * the first row shows the tick.
 */
package com.cydalin.ui.onekey.execute.device;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.scene.SceneUiUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 描述: 设置录像时长的列表适配器
 */

public class RecordTimeAdapter extends RecyclerView.Adapter<RecordTimeAdapter.RecordTimeHolder> {

    /**
     * Loaded once when the adapter is built. Arrays.asList gives a fixed-size list, and the code
     * treats its last entry as the custom row and the entry before it as the 45 s row.
     */
    private List<String> timeItems = Arrays.asList(ResourceUtils.getStringArray(R.array.onekey_ipcsetrecordtime_item));
    private Context context;
    /**
     * Row to tick, or -1 when selectedTime matches no preset row.
     */
    private int selectedPosition;
    private long selectedTime;
    private OnItemSelectListener itemListener;

    public RecordTimeAdapter(Context context) {
        this.context = context;
    }

    /**
     * 设置选中的时间
     */
    public void setSelectedTime(long time) {
        this.selectedTime = time;
        // The rows give what OnekeyIPCRecordTimeActivity returns for them: 45 s selects the row
        // before the custom row, and multiples of 10 s select row time/10 - 1 among the rows
        // before it, so 20 s selects row 1. Other times give -1, as do 0 and 60 s or more. -1
        // means no preset row is ticked and the time is shown on the custom row.
        if (selectedTime == 45) {
            selectedPosition = timeItems.size() - 2;
        } else if (selectedTime < 60 && selectedTime > 0 && selectedTime % 10 == 0
                && selectedTime / 10 < timeItems.size() - 1) {
            selectedPosition = (int) (selectedTime / 10) - 1;
        } else {
            selectedPosition = -1;
        }

        // Rebinds every row so the old tick is cleared and the custom row's time text is
        // refreshed.
        notifyDataSetChanged();
    }

    @Override
    public RecordTimeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_onekey_ipcrecordtime, parent, false);
        RecordTimeHolder holder = new RecordTimeHolder(itemView);
        holder.icon = (ImageView) itemView.findViewById(R.id.iv_ipcrecordsettime_sel);
        holder.hintText = (TextView) itemView.findViewById(R.id.tv_ipcrecordsettime_hint);
        holder.hintTimeText = (TextView) itemView.findViewById(R.id.tv_ipcrecordsettime_hint_time);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecordTimeHolder holder, final int position) {
        holder.hintText.setText(timeItems.get(position));
        // Holders are recycled, so the time text is hidden on each bind and shown again only by
        // the custom-row branch below.
        holder.hintTimeText.setVisibility(View.GONE);
        // The last row always gets the arrow, whatever selectedPosition holds; setSelectedTime
        // yields at most size - 2, never this index.
        if (position == getItemCount() - 1) {
            // 自定义时长
            holder.icon.setImageResource(R.drawable.select_arrow_right);
            holder.icon.setVisibility(View.VISIBLE);

            if (selectedPosition == -1) {
                holder.hintTimeText.setVisibility(View.VISIBLE);
                holder.hintTimeText.setText(SceneUiUtils.formatDuration(selectedTime));
            }
        } else if (selectedPosition == position) {
            holder.icon.setImageResource(R.drawable.select_tick);
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            // Clears an icon left visible by a recycled holder.
            holder.icon.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; taps are dropped until setOnItemSelectListener is
                // called.
                if (null != itemListener) {
                    itemListener.onItemSelected(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return timeItems.size();
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.itemListener = listener;
    }

    public interface OnItemSelectListener {
        void onItemSelected(int position);
    }

    static class RecordTimeHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView hintText;
        public TextView hintTimeText;

        public RecordTimeHolder(View itemView) {
            super(itemView);
        }
    }
}
