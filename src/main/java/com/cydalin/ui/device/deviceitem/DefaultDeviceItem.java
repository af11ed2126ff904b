/*
 * Fallback entry for categories with no dedicated item; it overrides nothing, so all behaviour
 * comes from DeviceItem.
 */
package com.cydalin.ui.device.deviceitem;

import android.content.Context;

import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.device.bean.DeviceItem;

public class DefaultDeviceItem extends DeviceItem {
    public DefaultDeviceItem(DeviceBase device, Context context) {
        super(device, context);
    }
}
