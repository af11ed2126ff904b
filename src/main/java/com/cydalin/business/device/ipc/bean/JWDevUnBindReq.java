/*
 * An unbind request payload that names the device, its jiwei_id and its jiwei_password, with the
 * reply parsed as a bare ResPayload.
 */
package com.cydalin.business.device.ipc.bean;

import com.cydalin.core.command.bean.ReqPayload;
import com.cydalin.core.command.bean.ResPayload;

/**
 * 智能啊设备解绑请求
 *
 */
public class JWDevUnBindReq extends ReqPayload {

    public String device_id;
    public int jiwei_id;
    public String jiwei_password;

    public JWDevUnBindReq() {
    }

    public JWDevUnBindReq(String device_id, int jiwei_id, String jiwei_password) {
        this.device_id = device_id;
        this.jiwei_id = jiwei_id;
        this.jiwei_password = jiwei_password;
    }

    @Override
    public ResPayload newResPayload() {
        return new ResPayload();
    }

    /**
     * Returns 0 whatever the fields hold; no field is inspected.
     */
    @Override
    public int valid() {
        return 0;
    }

    @Override
    public String toString() {
        return "JWDevUnBindReq [device_id=" + device_id + ", jiwei_id="
                + jiwei_id + ", jiwei_password=" + jiwei_password + "]";
    }

}
