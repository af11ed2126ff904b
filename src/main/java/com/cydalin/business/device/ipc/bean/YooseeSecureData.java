/*
 * The JSON shape of a camera's secure data: its id and password.
 */
package com.cydalin.business.device.ipc.bean;

import com.cydalin.core.hal.bean.SecureData;

public class YooseeSecureData extends SecureData {

    public String jiwei_id;
    public String jiwei_password;

}
