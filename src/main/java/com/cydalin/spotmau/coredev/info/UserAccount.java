/*
 * Public-field record of a device id, home id, family header, phone and dev_sn; toString prints
 * the first four under the label ResultInfo.
 */
package com.cydalin.spotmau.coredev.info;

public class UserAccount {
    public String device_id;
    public String home_id;
    public String family_header;
    public String phone;
    public String dev_sn;

    @Override
    public String toString() {
        return "ResultInfo{" + "device_id='" + device_id + '\'' + ", home_id='" + home_id + '\''
                + ", family_header='" + family_header + '\'' + ", phone='" + phone + '\'' + '}';
    }
}
