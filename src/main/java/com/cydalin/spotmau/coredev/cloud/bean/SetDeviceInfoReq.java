/*
 * Request to rename a device, holding device_id and name behind getters and setters; it extends
 * JsonRequest rather than JsonRequest2 and declares no response payload.
 */
package com.cydalin.spotmau.coredev.cloud.bean;

import com.cydalin.common.json.JsonRequest;

/**
 *  设置设备信息请求
 * 
 *
 */

public class SetDeviceInfoReq extends JsonRequest {
    /**
     * 设备ID
     */
    private String device_id;
    
    /**
     * 设备名称
     */
    private String name;


    public String getDevice_id() {
        return device_id;
    }


    public String getName() {
        return name;
    }


    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }


    public void setName(String name) {
        this.name = name;
    }


    @Override
    public String toString() {
        return "SetDeviceInfReq [device_id=" + device_id + ", name=" + name + "]";
    }


    /**
     * valid() does no field checks and returns 0.
     */
    @Override
    public int valid() {
        return 0;
    }
}
