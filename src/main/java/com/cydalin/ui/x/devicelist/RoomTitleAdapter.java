/*
 * Supplies the horizontal room strip: each row shows a room's display name and an underline, with
 * the row at the selected index highlighted. setRooms copies the given rooms into the adapter's
 * own list and resets the selection to the first room. A tap moves the selection, redraws all rows
 * and then reports the room to the listener. Row width is set from outside and applied to every
 * bound row.
 */
package com.cydalin.ui.x.devicelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.ui.room.util.RoomUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 房间标题的适配器
 */
public class RoomTitleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ZoneGroup> rooms;
    /**
     * Pixel width applied to each row on bind; it is 0 until setItemWidth is called.
     */
    private int itemWidth;
    /**
     * Not range-checked: an index outside the list simply highlights no row.
     */
    private int selectedIndex;
    private OnRoomClickListener roomClickListener;
    private Context context;

    public RoomTitleAdapter(Context context) {
        this.context = context;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // A full redraw is needed so both the old and the new selected rows repaint.
        notifyDataSetChanged();
    }

    public void setOnRoomClickListener(OnRoomClickListener roomClickListener) {
        this.roomClickListener = roomClickListener;
    }

    @Override
    public RoomTitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RoomTitleViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_room_title_viewholder, parent, false));
    }

    /**
     * 设置房间
     * @param rooms 房间列表
     */
    public void setRooms(List<ZoneGroup> rooms) {
        // A null list keeps the current rooms and selection.
        if(null == rooms){
            return;
        }
        if(null != this.rooms){
            // The caller's list is copied, so later changes to it are not seen until setRooms runs
            // again.
            this.rooms.clear();
        }else{
            this.rooms = new ArrayList<>();
        }
        this.rooms.addAll(rooms);
        // Resets the highlight to the first row, matching the presenter's choice of rooms.get(0).
        selectedIndex = 0;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof RoomTitleViewHolder) {
            holder.itemView.getLayoutParams().width = itemWidth;
            final ZoneGroup zoneGroup = rooms.get(position);
            ((RoomTitleViewHolder) holder).bind(zoneGroup, getItemCount() == 1, selectedIndex == position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind time and updates the highlight before
                    // notifying the listener.
                    setSelectedIndex(position);
                    if(null != roomClickListener){
                        roomClickListener.onRoomClick(RoomTitleAdapter.this, zoneGroup, position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if(rooms == null){
            return 0;
        }
        return rooms.size();
    }

    public static class RoomTitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView lineView;

        public RoomTitleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_roomtitle_title);
            lineView = itemView.findViewById(R.id.iv_roomtitle_line);
        }

        public void bind(ZoneGroup group, boolean isSingle, boolean isSelected) {
            // A null room gets a blank title and a hidden underline.
            if (null == group) {
                titleView.setText("");
                lineView.setVisibility(View.INVISIBLE);
                return;
            }

            titleView.setText(RoomUtils.getGroupDisplayName(group));
            titleView.setTextColor(ResourceUtils
                    .getColor(isSelected ? R.color.public_color_text_primary : R.color.public_color_text_explain));
            if (isSingle) {
                lineView.setVisibility(View.INVISIBLE);
            } else {
                lineView.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * 房间点击回调
     */
    public interface OnRoomClickListener{
        void onRoomClick(RecyclerView.Adapter adapter, ZoneGroup group, int pos);
    }
}
