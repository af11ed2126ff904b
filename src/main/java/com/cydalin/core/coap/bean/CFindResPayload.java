/*
 * Discovery reply payload that toDevice turns into a Device. ProductType.createDevice builds the
 * device from dev_id and pdt_id. A LocalChannel then takes the IP, port, MAC, password flag and
 * bind flag and is attached to that device.
 */
package com.cydalin.core.coap.bean;

import com.google.gson.annotations.Since;
import com.cydalin.business.product.bean.ProductType;
import com.cydalin.core.command.bean.ResPayload;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.core.hal.bean.LocalChannel;

public class CFindResPayload extends ResPayload {
    @Since(1.1)
    public String dev_id;
    public String dev_ip;
    public String dev_mac;
    public short dev_port;
    public int pdt_id;
    public String dev_ver;
    public int needPwd;
    
    public boolean is_bind=false;

    public Device toDevice() {
        Device device = ProductType.createDevice(dev_id, pdt_id);
        LocalChannel channel = new LocalChannel(device);
        channel.ip = dev_ip;
        channel.port = dev_port;
        channel.mac = dev_mac;
        // Any nonzero needPwd counts as needing a password; for example, 2 gives true and 0 gives
        // false.
        channel.isNeedPwd = needPwd != 0;
        channel.isBound = is_bind;
        // The channel is added only after all its fields are set, so the returned device already
        // holds a complete local channel.
        device.addChannel(channel);
        return device;
    }

    @Override
    public String toString() {
        return "CFindDeviceRes [dev_id=" + dev_id + ", dev_ip=" + dev_ip + ", dev_mac=" + dev_mac + ", dev_port="
                + dev_port + ", pdt_id=" + pdt_id + ", dev_ver=" + dev_ver + ", needPwd=" + needPwd + ", isbind=" + is_bind + "]";
    }

}
