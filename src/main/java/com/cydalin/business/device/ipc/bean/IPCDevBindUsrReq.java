/*
 * Request that binds a camera, named by device_id and ipc_id, to a username and password,
 * optionally inside a home. The reply is a plain ResPayload, and valid() returns 0.
 */
package com.cydalin.business.device.ipc.bean;

import com.cydalin.core.command.bean.ReqPayload;
import com.cydalin.core.command.bean.ResPayload;

public class IPCDevBindUsrReq extends ReqPayload {

    public String device_id;
    public String ipc_id;
    public String username;
    public String password;
    /**
     * Stays -1 unless the five-argument constructor sets it; the empty and four-argument
     * constructors leave it unchanged.
     */
    public int home_id = -1;

    public IPCDevBindUsrReq() {}

    public IPCDevBindUsrReq(String mac, String id, String usr_name, String pwd) {
        this.device_id = mac;
        this.ipc_id = id;
        this.username = usr_name;
        this.password = pwd;
    }

    public IPCDevBindUsrReq(String mac, String id, String usr_name, String pwd, int homeId) {
        this.device_id = mac;
        this.ipc_id = id;
        this.username = usr_name;
        this.password = pwd;
        this.home_id = homeId;
    }

    @Override
    public ResPayload newResPayload() {
        return new ResPayload();
    }

    @Override
    public String toString() {
        // home_id is left out of this text.
        return "IPCDevBindUsrReq [device_id=" + device_id + ", ipc_id=" + ipc_id + ", username="
                + username + ", password=" + password + "]";
    }

    @Override
    public int valid() {
        return 0;
    }

}
