/*
 * Address of a device as an IP, a port and a device id. It is built either from explicit values or
 * from a Device's LocalWifi channel.
 */
package com.cydalin.core.coap.bean;

import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.core.hal.bean.LocalChannel;

public class CTarget {
    public String ip;
    public int port;
    public String devId;

    public CTarget(Device device) {
        // The channel is cast to LocalChannel, so the device must already hold a channel of that
        // type under LocalWifi before ip and port can be read.
        LocalChannel channel = (LocalChannel) device.getChannel(AdapterType.LocalWifi);
        ip = channel.ip;
        port = channel.port;
        this.devId = device.id;
    }

    public CTarget(String ip, int port, String devId) {
        this.ip = ip;
        this.port = port;
        this.devId = devId;
    }

    @Override
    public String toString() {
        return "CTarget [ip=" + ip + ", port=" + port + ", devId=" + devId + "]";
    }

}
