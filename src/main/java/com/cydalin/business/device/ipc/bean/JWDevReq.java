package com.cydalin.business.device.ipc.bean;

import com.cydalin.core.command.bean.ReqPayload;
import com.cydalin.core.command.bean.ResPayload;

/**
 * Request for the cloud record of a Yoosee device by its jiwei id and firmware version; the reply
 * is a GetEDevResPayload.
 */
public class JWDevReq extends ReqPayload {

    public int jiwei_id;
    public String firmware_version;

    @Override
    public ResPayload newResPayload() {
        return new GetEDevResPayload();
    }

    @Override
    public int valid() {
        return 0;
    }

    @Override
    public String toString() {
        return "JWDevReq [jiwei_id=" + jiwei_id + ", firmware_version=" + firmware_version + "]";
    }
}
