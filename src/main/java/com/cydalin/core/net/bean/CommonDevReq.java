package com.cydalin.core.net.bean;

/**
 * Body of the cloud calls that only name a device.
 */
public class CommonDevReq {
    public String device_id;

    @Override
    public String toString() {
        return "CommonDevReq [device_id=" + device_id + "]";
    }
}
