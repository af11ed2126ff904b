/*
 * Pairs a device with a mutable selection flag that list rows toggle and the bind adapter reads.
 */
package com.cydalin.ui.zone.holder;

import com.cydalin.spotmau.coredev.hal.DeviceBase;

public class ZoneDevBindBean {

    public DeviceBase device;
    public boolean isSelect;

    public ZoneDevBindBean(DeviceBase device,boolean isSelect) {
        this.device = device;
        this.isSelect=isSelect;
    }
}
