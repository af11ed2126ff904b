package com.cydalin.ui.device.bean;

import com.cydalin.spotmau.coredev.hal.CategoryType;

/**
 * Icon pair of the device navigation strip: the grey icon for a device that is not selected and
 * the coloured one for the selected device.
 */
public class DeviceNavIcon {

    public final int normalId;
    public final int selected;

    private DeviceNavIcon(int normalId, int selected) {
        this.normalId = normalId;
        this.selected = selected;
    }

    public static DeviceNavIcon getDeviceNavIcon(CategoryType category) {
        DeviceIcon icon = DeviceIcon.getDeviceIcon(category);
        return new DeviceNavIcon(icon.oflineId, icon.normalId);
    }
}
