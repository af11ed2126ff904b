package com.cydalin.business.device.ipc.bean;

/**
 * Reply to GetIPCSecDataReq for a Yoosee device: the result holds its jiwei id and password.
 */
public class GetYooseeSecDataRes {

    public int status;
    public String msg;
    public YooseeSecureData result;

    @Override
    public String toString() {
        return "GetYooseeSecDataRes [status=" + status + ", msg=" + msg + "]";
    }
}
