/*
 * The reply to the secure-data update; YooseeIPC treats status 200 as success.
 */
package com.cydalin.business.device.ipc.bean;

import com.cydalin.core.hal.bean.SecureData;

public class SetYooseeSecDataRes extends SecureData {

    public int status;
    public String msg ;

    public String toString() {
        return "SetYooseeSecDataRes [status=" + status + ", msg=" + msg + "]";
    }


}
