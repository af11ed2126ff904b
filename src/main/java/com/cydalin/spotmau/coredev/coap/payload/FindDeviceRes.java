/*
 * Short-form discovery reply that carries device id, MAC, product id, firmware, SN, fid and
 * category; FindNewReqPayload uses it as its reply type. toDevice builds a DeviceBase through
 * ProductManager and attaches a LocalWifiAdapter that holds only the MAC.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.LocalWifiAdapter;
import com.cydalin.spotmau.coredev.product2.ProductManager;

/**
 * 发现设备响应负载
 */

public class FindDeviceRes extends JsonPayload2 {
    /**
     * 设备标识
     */
    public String did;

    /**
     * 设备mac地址
     */
    public String mac;

    /**
     * 设备产品标识码
     */
    public int pid;

    /**
     * 设备当前所运行固件版本
     */
    public String ver;

    /**
     * 设备 SN
     */
    public String sn;

    public String fid;

    /**
     * 分类ID
     */
    public int categoryId;

    /**
     * Checks no field, so isValid is true for every instance.
     */
    @Override
    public int valid() {
        return 0;
    }

    public boolean isValid() {
        return valid() == 0;
    }

    public DeviceBase toDevice() {
        DeviceBase dev = ProductManager.Companion.getInstance().createDevice(did, pid,categoryId);
        if (dev == null) {
            return null;
        }
        // Copies only the firmware version and the MAC; sn and fid stay on this object.
        dev.firmwareVerion = ver;
        LocalWifiAdapter localAdapter = new LocalWifiAdapter(dev);
        localAdapter.mac = mac;
        dev.addChannel(localAdapter);
        return dev;
    }

    @Override
    public String toString() {
        return "CFindDeviceRes [did=" + did + ", mac=" + mac + ", pid=" + pid + ", ver=" + ver + ", sn=" + sn + ", fid=" + fid + "]";
    }
}
