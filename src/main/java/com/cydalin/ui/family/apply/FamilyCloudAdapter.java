/*
 * RecyclerView adapter that lists cloud storage entries. At bind time each entry is looked up by
 * device_id in DeviceCenter. Its row shows the device name and a formatted period, and a click
 * opens the visitor cloud screen for that device.
 */
package com.cydalin.ui.family.apply;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.cloud.bean.CloudStorageInfo;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.view.SettingItemView;

import java.util.ArrayList;

public class FamilyCloudAdapter extends RecyclerView.Adapter<FamilyCloudAdapter.ViewHolder> {

    /**
     * The adapter's own list; it is null until the first setDevices, and getItemCount treats that
     * as empty.
     */
    private ArrayList<CloudStorageInfo> devices;

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CloudStorageInfo info = devices.get(position);
        DeviceBase dev = DeviceCenter.getInstance().getDevice(info.device_id);
        // An entry whose device is not found in DeviceCenter has its reused row cleared and gets
        // no click action.
        if (dev == null) {
            holder.settingItem.getTitleTextView().setText("");
            holder.settingItem.getSubTitleTextView().setText("");
            holder.settingItem.getContentTextView().setText("");
            holder.settingItem.setOnClickListener(null);
            return;
        }
        // Cleared on every bind because rows are reused and the content text is not used for these
        // entries.
        holder.settingItem.getContentTextView().setText("");
        // Only the first row leaves out the item line.
        if (position == 0) {
            holder.settingItem.setItemLine(false);
        } else {
            holder.settingItem.setItemLine(true);
        }
        holder.settingItem.getTitleTextView().setText(dev.name);
        // info.period is formatted into the family_cloud_item_period string.
        holder.settingItem.getSubTitleTextView().setText(ResourceUtils.getFormattedString(R.string.family_cloud_item_period, new Object[]{info.period}));
        holder.settingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the context from the clicked view, so the adapter needs no context of its
                // own.
                AppNavigator.openVisitorCloud(v.getContext(), info.device_id);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_family_cloud, null);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return devices == null ? 0 : devices.size();
    }

    /**
     * Copies the given entries into the adapter's own list, so later changes to the argument do
     * not change the rows. The argument must not be null.
     */
    public void setDevices(ArrayList<CloudStorageInfo> devices) {
        if (this.devices == null) {
            this.devices = new ArrayList<>();
        }
        this.devices.clear();
        this.devices.addAll(devices);
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public SettingItemView settingItem;

        ViewHolder(View itemView) {
            super(itemView);
            settingItem = (SettingItemView) itemView.findViewById(R.id.siv_family_cloud_dev);
        }
    }
}
