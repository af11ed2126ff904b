/*
 * Request payload for a door lock operation that carries a single password string. Its reply is a
 * plain ResPayload, and valid() always returns 0.
 */
package com.cydalin.business.device.door.bean;

import com.cydalin.core.command.bean.ReqPayload;
import com.cydalin.core.command.bean.ResPayload;

public class DLockOpreateReqPayload extends ReqPayload {

    public String pwd;

    public DLockOpreateReqPayload() {

    }

    public DLockOpreateReqPayload(String userPwd){
        pwd = userPwd;
    }

    @Override
    public ResPayload newResPayload() {
        return new ResPayload();
    }

    @Override
    public int valid() {
        return 0;
    }
}
