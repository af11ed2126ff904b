/*
 * Request that unbinds a camera from a device, carrying the camera id and password. The reply is a
 * plain ResPayload, and valid() returns 0.
 */
package com.cydalin.business.device.ipc.bean;

import com.cydalin.core.command.bean.ReqPayload;
import com.cydalin.core.command.bean.ResPayload;

public class IPCDevUnBindReq extends ReqPayload {

    public String device_id;
    public String ipc_id;
    /**
     * Starts as an empty string, so the empty and one-argument constructors send "" rather than
     * null.
     */
    public String ipc_password = "";

    public IPCDevUnBindReq() {}

    /**
     * Sets only device_id, so ipc_id stays null.
     */
    public IPCDevUnBindReq(String mac) {
        this.device_id = mac;
    }

    public IPCDevUnBindReq(String mac, String id, String pwd) {
        this.device_id = mac;
        this.ipc_id = id;
        this.ipc_password = pwd;
    }

    @Override
    public ResPayload newResPayload() {
        return new ResPayload();
    }

    @Override
    public String toString() {
        return "IPCDevUnBindReq [device_id=" + device_id + ", ipc_id=" + ipc_id + ", ipc_password="
                + ipc_password + "]";
    }

    @Override
    public int valid() {
        return 0;
    }

}
