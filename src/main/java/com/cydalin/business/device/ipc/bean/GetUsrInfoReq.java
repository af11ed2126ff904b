/*
 * Request for user information, selected by user_id, with a force flag. newResPayload creates a
 * JWUsrInfoResPayload to receive the reply, and valid() always returns 0.
 */
package com.cydalin.business.device.ipc.bean;

import com.cydalin.core.command.bean.ReqPayload;
import com.cydalin.core.command.bean.ResPayload;

public class GetUsrInfoReq extends ReqPayload {

    public int user_id;
    public boolean force;

    @Override
    public ResPayload newResPayload() {
        return new JWUsrInfoResPayload();
    }

    @Override
    public String toString() {
        return "GetUsrInfoReq [force=" + force + ", user_id=" + user_id + "]";
    }

    @Override
    public int valid() {
        return 0;
    }

}
