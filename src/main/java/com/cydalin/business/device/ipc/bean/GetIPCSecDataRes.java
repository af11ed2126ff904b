/*
 * Response holding a status code, a message and the camera's secure data as result.
 */
package com.cydalin.business.device.ipc.bean;

public class GetIPCSecDataRes {

    public int status;
    public String msg;
    public IPCSecureData result;

    @Override
    public String toString() {
        return "GetIPCSecDataRes [status=" + status + ", msg=" + msg + ", result=" + result + "]";
    }

}
