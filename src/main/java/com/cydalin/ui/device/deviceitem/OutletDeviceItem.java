/*
 * Smart outlet entry: it derives its icon from the first channel of the outlet's status, fetched
 * from DeviceCenter by id, and onShowControlPage opens the generic device detail page.
 */
package com.cydalin.ui.device.deviceitem;

import android.content.Context;
import android.text.TextUtils;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.outlet.bean.OutletChannel;
import com.cydalin.spotmau.dev.outlet.bean.OutletDevice;
import com.cydalin.spotmau.dev.outlet.bean.OutletStatus;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.device.adapter.DeviceAdapterUtils;
import com.cydalin.ui.device.bean.DeviceItem;

import java.util.List;

public class OutletDeviceItem extends DeviceItem {
    public OutletDeviceItem(DeviceBase device, Context context) {
        super(device, context);
    }


    /**
     * Returns the on icon only when the device is online, not offline, and the first channel's
     * chstatus is non-zero. Offline gives the offline icon. Every other case gives the off icon,
     * including an empty status, a null or empty channel list, or isOnline false.
     */
    private int getSocketIcon(OutletDevice device, boolean isOnline){
        if(isOnline) {
            boolean offline = DeviceAdapterUtils.isOffline(device);
            if (!offline) {
                String realTimeStatus = DeviceCenter.getInstance().getDeviceInfo(device.id);
                // An empty status string skips parsing and leaves os null.
                OutletStatus os = TextUtils.isEmpty(realTimeStatus) ? null : (OutletStatus) device.transformRealTimeStatus(realTimeStatus);
                if (os != null && os.channels != null) {
                    List<OutletChannel> channels = os.getChannels();
                    // 首通道
                    if (channels != null && !channels.isEmpty() && channels.get(0).chstatus != 0)
                        return R.drawable.device_icon_socket_on;
                }
            } else {
                return R.drawable.device_icon_socket_offline;
            }
        }

        return R.drawable.device_icon_socket_off;
    }

    @Override
    public int getDeviceIcon(DeviceBase device, boolean isOnline) {
        // The cast assumes an OutletDevice; the factory builds this item for the Outlet category.
        return getSocketIcon((OutletDevice)device, isOnline);
    }

    @Override
    public boolean onShowControlPage(Context context) {
        AppNavigator.openDeviceDetail(context, device.id, -1);
        return true;
    }
}
