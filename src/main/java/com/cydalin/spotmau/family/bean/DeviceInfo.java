/*
 * Describes one device as listed for a home. toDevice turns it into a DeviceBase by asking the
 * ProductManager instance to create a device from id, product_id and category_id. It then copies
 * the serial number and firmware version onto the result.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.product2.ProductManager;

public class DeviceInfo {
    public String id;
    public String name;

    public int product_id;
    public String product_name;
    public int category_id;

    public String center_device_id;
    public String dev_sn;

    @Deprecated
    public String location_name;
    @Deprecated
    public int location;

    public int zone_id;
    public String zone_name;

    public String firmware_version;

    /**
     * Only dev_sn and firmware_version are set after creation. Name, zone, location and center
     * device fields are not copied onto the DeviceBase here.
     */
    public DeviceBase toDevice() {
        DeviceBase device = ProductManager.Companion.getInstance().createDevice(
                this.id, this.product_id, this.category_id);
        device.devSn = this.dev_sn;
        device.firmwareVerion = this.firmware_version;
        return device;
    }

    @Override
    public String toString() {
        return "Dev [id=" + id + ", name=" + name + ", pid=" + product_id
                + ", cid=" + category_id + ", pno=" + product_name
                + ", zid=" + zone_id
                + ", center=" + center_device_id + ", dev_sn='" + dev_sn + "'"
                + " , firmwareVersion : " + firmware_version +
                ", zno=" + zone_name
                + "]";
    }
}
