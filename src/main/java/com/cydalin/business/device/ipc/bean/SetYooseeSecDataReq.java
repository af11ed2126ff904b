/*
 * A cloud request body that stores a camera's jiwei_id and jiwei_password for a device under the
 * caller's user_token; YooseeIPC.reqUpdateSecureData fills it.
 */
package com.cydalin.business.device.ipc.bean;

import com.cydalin.core.hal.bean.SecureData;

public class SetYooseeSecDataReq extends SecureData {
    public String device_id;
    public String user_token;
    public int jiwei_id;
    public String jiwei_password;


    public SetYooseeSecDataReq() {
        super();
    }

    public String toString() {
        return "YooseeScureData [device_id=" + device_id + ", user_token=" + user_token + ", jiwei_id=" + jiwei_id + ", jiwei_password="
                + jiwei_password + "]";
    }

}
