/*
 * Lists firmware upgrade entries in a RecyclerView, one row per DevVersionInfo. Each row looks its
 * device up by id in the DeviceCenter singleton to get a display name, and formats the new version
 * into a localized string. The list reference is stored as given, so the row count follows the
 * caller's list.
 */
package com.cydalin.ui.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.ota.bean.DevVersionInfo;
import com.cydalin.ui.device.manage.DeviceDialogs;

import java.util.ArrayList;
import java.util.List;

/**
 * Devices that must be upgraded before they can be used: a row shows the device name and the
 * new firmware version.
 */
public class DeviceUpgradeAdapter extends RecyclerView.Adapter<DeviceUpgradeAdapter.UpgradeHolder> {

    private final Context context;
    private final List<DevVersionInfo> items;

    public DeviceUpgradeAdapter(Context context, List<DevVersionInfo> items) {
        this.context = context;
        // A null list is replaced by an empty one, so getItemCount and binding need no null check.
        this.items = items != null ? items : new ArrayList<DevVersionInfo>();
    }

    @Override
    public UpgradeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UpgradeHolder(LayoutInflater.from(context).inflate(R.layout.item_device_upgrade, parent, false));
    }

    @Override
    public void onBindViewHolder(UpgradeHolder holder, int position) {
        DevVersionInfo info = items.get(position);
        // The lookup runs at bind time, so the name reflects the device registry when the row is
        // drawn. When the id is not registered, the raw deviceId is shown instead.
        DeviceBase device = DeviceCenter.getInstance().getDevice(info.deviceId);
        holder.nameText.setText(device != null ? DeviceDialogs.getDeviceName(device) : info.deviceId);
        holder.versionText.setText(ResourceUtils.getString(R.string.device_upgrade_new_version, info.version));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Finds the two text views once at creation, so binding does not search the layout again.
     */
    static class UpgradeHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextView versionText;

        UpgradeHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_upgrade_device_name);
            versionText = (TextView) itemView.findViewById(R.id.tv_upgrade_device_version);
        }
    }
}
