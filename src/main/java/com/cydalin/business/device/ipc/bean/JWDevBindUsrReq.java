/*
 * A request payload that binds a user to a device by device id and a numeric jiwei_id, with a
 * username and password; YooseeIPC.bindDevice builds one from its contact.
 */
package com.cydalin.business.device.ipc.bean;

import com.cydalin.core.command.bean.ReqPayload;
import com.cydalin.core.command.bean.ResPayload;

public class JWDevBindUsrReq extends ReqPayload {
    public String device_id;
    public int jiwei_id;
    public String username;
    public String password;

    public JWDevBindUsrReq() {
    }

    public JWDevBindUsrReq(String device_id, int jiwei_id, String username, String password) {
        super();
        this.device_id = device_id;
        this.jiwei_id = jiwei_id;
        this.username = username;
        this.password = password;
    }

    public String toString() {
        return "JWDevBindUsrReq [device_id=" + device_id + ", jiwei_id="
                + jiwei_id + ", username=" + username + ", password="
                + password + "]";
    }

    /**
     * The expected reply is a plain ResPayload with no extra fields.
     */
    @Override
    public ResPayload newResPayload() {
        return new ResPayload();
    }

    /**
     * Returns 0 for every instance without checking any field.
     */
    @Override
    public int valid() {
        return 0;
    }

}
