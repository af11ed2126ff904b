/*
 * Binds one row per same-area device. The title joins zone and device name, and the status text
 * and icon come from the DeviceBase that DeviceCenter returns for the id. There are separate cases
 * for sleeping, connected, offline and not found.
 */
package com.cydalin.ui.asr.adapter;

import androidx.annotation.NonNull;

import com.cydalin.asr.model.VoiceResult;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.curtain.payload.CurtainStatusPayload;
import com.cydalin.ui.asr.bean.DevIconType;

public class SameDevAdapter extends AsrBaseAdapter<VoiceResult.DeviceInfo> {
    @Override public void onBindViewHolder(@NonNull DevItemHolder holder, int position) {
        VoiceResult.DeviceInfo info = items.get(position);
        // Only the part before the first underscore is the DeviceCenter key, so "abc_2" becomes
        // "abc"; an id with no underscore is used whole.
        String devId = info.device_id.split("_")[0];
        DeviceBase device = DeviceCenter.getInstance().getDevice(devId);
        holder.devItemView.setTvTitle(info.zone_name + "的" + info.device_name);
        if (device != null) {
            // Sleeping counts as reachable here but is checked first inside this branch, so a
            // sleeping device shows the sleep label whatever its connection state.
            if (device.isRemoteConnected() || device.isBLEConnected() || device.isSleep()) {
                if (device.isSleep()) {
                    holder.devItemView.setTvStatus(ResourceUtils.getString(R.string.dev_status_sleep));
                    holder.devItemView.setIcon(DevIconType.getDevIconType(device.category).getEnableDraw());
                } else {
                    holder.devItemView.setTvStatus(null);
                    boolean curtainClosed = false;
                    // Curtains get their own icon when close_per is exactly 100; a null status
                    // payload counts as not closed.
                    if (device.category == CategoryType.Curtain) {
                        CurtainStatusPayload statusPayload = (CurtainStatusPayload) device.transformRealTimeStatus(device.getRealTimeStatus());
                        curtainClosed = statusPayload != null && statusPayload.close_per == 100;
                    }
                    if (curtainClosed) {
                        holder.devItemView.setIcon(DevIconType.CurtainClose.getDisableDraw());
                    } else {
                        holder.devItemView.setIcon(DevIconType.getDevIconType(device.category).getDisableDraw());
                    }
                }
            } else {
                // Neither connected nor sleeping: offline label.
                holder.devItemView.setTvStatus(ResourceUtils.getString(R.string.global_dev_offline));
                holder.devItemView.setIcon(DevIconType.getDevIconType(device.category).getEnableDraw());
            }
        } else {
            // Unknown id: the icon for a null category plus the not-found label.
            holder.devItemView.setIcon(DevIconType.getDevIconType(null).getEnableDraw());
            holder.devItemView.setTvStatus(ResourceUtils.getString(R.string.asr_same_dev_null));
        }
        // The top line shows on every row but the last.
        holder.devItemView.setTopLineVisible(position != getItemCount() - 1);
    }
}
