/*
 * Temperature-humidity sensor entry: onShowControlPage opens the dedicated temperature-humidity
 * display for the device id and returns true, and the item asks for battery status to be shown.
 */
package com.cydalin.ui.device.deviceitem;

import android.content.Context;

import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.device.bean.DeviceItem;

public class TemperHumidityDeviceItem extends DeviceItem {
    public TemperHumidityDeviceItem(DeviceBase device, Context context) {
        super(device, context);
    }

    @Override
    public boolean onShowControlPage(Context context) {
        AppNavigator.openTemperHumidityDisplay(context, device.id);
        return true;
    }

    @Override
    public boolean needShowBatteryStatus() {
        return true;
    }
}
