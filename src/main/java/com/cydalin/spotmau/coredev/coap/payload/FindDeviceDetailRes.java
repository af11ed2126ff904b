/*
 * Discovery reply that describes one device on the local network. It can be checked for a usable
 * address and turned into a DeviceBase. valid() checks the IP, then the port, then the product id.
 * toDevice() asks ProductManager for a device of the given product and category, copies firmware,
 * upgrade status and SN onto it, and attaches a LocalWifiAdapter that holds the network details.
 * FindDeviceReq names this class as its response type.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import android.text.TextUtils;

import com.google.gson.annotations.Since;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.LocalWifiAdapter;
import com.cydalin.spotmau.coredev.product2.ProductManager;

/**
 * 发现设备响应负载
 */

public class FindDeviceDetailRes extends JsonPayload2 {

    /**
     * 设备标识
     */
    @Since(1.1)
    public String dev_id;

    /**
     * 设备 IP
     */
    public String dev_ip;

    /**
     * 设备mac地址
     */
    public String dev_mac;

    /**
     * 设备端口
     */
    public short dev_port;

    /**
     * 设备产品标识码
     */
    public int pdt_id;

    /**
     * 设备 SN
     */
    public String dev_fid;

    /**
     * 设备当前所运行固件版本
     */
    public String dev_ver;

    /**
     * 设备升级状态
     */
    public int upgrd_status;

    /**
     * 是否需要密码
     */
    public int needPwd;

    /**
     * 是否绑定
     */
    public boolean is_bind;

    /**
     * 分类ID
     */
    @Since(1.1)
    public int cate_id;

    /**
     * Returns the code of the first failing check: -1 for an empty IP, -2 for a zero port, -3 for
     * a zero product id, and 0 otherwise. For example, a set IP with port 0 and pdt_id 0 yields
     * -2.
     */
    @Override
    public int valid() {
        if (TextUtils.isEmpty(dev_ip)) {
            return -1;
        }
        if (dev_port == 0) {
            return -2;
        }
        if (pdt_id == 0) {
            return -3;
        }
        return 0;
    }

    public boolean isValid() {
        return valid() == 0;
    }

    public DeviceBase toDevice() {
        DeviceBase dev = ProductManager.Companion.getInstance().createDevice(dev_id, pdt_id, cate_id);
        // Returns null when the factory yields no device for this product and category, so callers
        // must check the result.
        if (dev == null) {
            return null;
        }
        dev.firmwareVerion = dev_ver;
        dev.upgradeStatus = upgrd_status;
        dev.devSn = dev_fid;

        LocalWifiAdapter localAdapter = new LocalWifiAdapter(dev);
        localAdapter.ip = dev_ip;
        localAdapter.port = dev_port;
        localAdapter.mac = dev_mac;
        // Marks the password as set for any non-zero needPwd, such as 2.
        localAdapter.passwordSet = needPwd != 0;
        localAdapter.bound = is_bind;
        dev.addChannel(localAdapter);
        return dev;
    }

    @Override
    public String toString() {
        return "CFindDeviceRes [dev_id=" + dev_id + ", dev_ip=" + dev_ip + ", dev_mac=" + dev_mac + ", dev_port=" + dev_port
                + ", pdt_id=" + pdt_id + ", dev_fid=" + dev_fid
                + ", dev_ver=" + dev_ver + ", upgrd_status=" + upgrd_status + ", needPwd=" + needPwd + ", isbind=" + is_bind + "]";
    }
}
