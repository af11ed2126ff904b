/*
 * Switch device entry; its only change to DeviceItem is that onShowControlPage opens the generic
 * device detail page for the device id and returns true.
 */
package com.cydalin.ui.device.deviceitem;

import android.content.Context;

import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.device.bean.DeviceItem;

public class SwitcherDeviceItem extends DeviceItem {
    public SwitcherDeviceItem(DeviceBase device, Context context) {
        super(device, context);
    }

    @Override
    public boolean onShowControlPage(Context context) {
        AppNavigator.openDeviceDetail(context, device.id, -1);
        return true;
    }
}
