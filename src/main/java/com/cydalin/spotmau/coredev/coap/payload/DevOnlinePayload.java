/*
 * Payload of a device-online notice that carries the device address, MAC, port as a string,
 * product id, firmware version, password flag and bind state, with a bare JsonPayload2 as reply.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

/**
 * 设备上线通知负载
 */

public class DevOnlinePayload extends JsonRequest2 {

    public String dev_ip;

    public String dev_mac;

    public String dev_port;

    public String pdt_id;

    public String dev_ver;

    public int need_pwd;

    public boolean is_bind;

    /**
     * Checks nothing here, unlike FindDeviceDetailRes, which rejects an empty IP or a zero port.
     */
    @Override
    public int valid() {
        return 0;
    }

    @Override
    public JsonPayload2 newResPayload() {
        return new JsonPayload2();
    }

    @Override
    public String toString() {
        return "CDevOnlinePayload [dev_ip=" + dev_ip + ", dev_mac=" + dev_mac + ", dev_port=" + dev_port + ", pdt_id=" + pdt_id + ", dev_ver=" + dev_ver + ", need_pwd=" + need_pwd + ", is_bind=" + is_bind + "]";
    }
}
