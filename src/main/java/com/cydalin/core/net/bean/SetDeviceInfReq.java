package com.cydalin.core.net.bean;

/**
 * Body of the device rename call: the device and its new name.
 */
public class SetDeviceInfReq {
    private String device_id;
    private String name;

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "SetDeviceInfReq [device_id=" + device_id + ", name=" + name + "]";
    }
}
