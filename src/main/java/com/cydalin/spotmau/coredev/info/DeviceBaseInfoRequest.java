/*
 * Request holder with a single public device_id field; unlike the other requests here, it does not
 * extend JsonRequest.
 */
package com.cydalin.spotmau.coredev.info;

public class DeviceBaseInfoRequest {
    public String device_id;
}
