/*
 * Shows one icon per device in a RecyclerView and marks one row as selected. setSelectedPosition
 * stores the index and rebinds every row. Binding looks up the device category's icon pair through
 * DeviceNavIcon, picks the selected or normal background, and shows the line view only on the
 * selected row. A click passes the row position to an AdapterView.OnItemClickListener. Call
 * setItemWidth before rows are bound, because the width is only applied while binding.
 */
package com.cydalin.ui.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.device.bean.DeviceNavIcon;

import java.util.List;

public class DeviceNavAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * Width forced onto each row's layout params while binding. It stays 0 until setItemWidth is
     * called.
     */
    private int itemWidth;

    /**
     * Index of the highlighted row. It starts at 0, so the first row is highlighted until another
     * index is set.
     */
    private int selectedPosition;

    private List<DeviceBase> devices;

    private AdapterView.OnItemClickListener onItemClickListener;

    public DeviceNavAdapter(Context context , List<DeviceBase> devices){
        this.context = context;

        this.devices = devices;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceNavViewHolder(LayoutInflater.from(context).inflate(R.layout.item_device_nav , parent , false));
    }

    public void setSelectedPosition(int selectedPosition){
        this.selectedPosition = selectedPosition;
        // A full refresh is used because both the old and the new selected rows must rebind to
        // change their icon and line.
        notifyDataSetChanged();
    }

    public void setItemWidth(int width){
        // No notify here, so a new width only reaches rows bound after this call.
        this.itemWidth = width;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // This relies on the inflated view having layout params, which inflating with the parent
        // and false provides.
        holder.itemView.getLayoutParams().width = itemWidth;

        if(holder instanceof DeviceNavViewHolder){
            // The device category picks the icon pair, and the comparison with selectedPosition
            // picks which drawable of the pair is shown.
            DeviceNavIcon deviceNavIcon = DeviceNavIcon.getDeviceNavIcon(devices.get(position).category);

            ((DeviceNavViewHolder) holder).iconView.setBackgroundResource( this.selectedPosition == position ? deviceNavIcon.selected : deviceNavIcon.normalId);
            ((DeviceNavViewHolder) holder).lineView.setVisibility(this.selectedPosition == position ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickListener != null){
                        // Reuses the AdapterView callback with a null parent and the position
                        // passed as the id. The position is the one captured when the row was
                        // bound.
                        onItemClickListener.onItemClick(null , holder.itemView , position , position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null device list is treated as empty.
        return devices != null ? devices.size() : 0;
    }

    private static class DeviceNavViewHolder extends RecyclerView.ViewHolder{

        private ImageView iconView;

        private ImageView lineView;

        public DeviceNavViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.imv_dev_icon);
            lineView = (ImageView) itemView.findViewById(R.id.iv_dev_nav_line);
        }
    }
}
