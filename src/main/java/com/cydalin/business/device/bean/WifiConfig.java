/*
 * JSON request that carries Wi-Fi credentials and a session time (default 60) to a device. Its
 * reply is a plain JsonPayload2, and valid() returns 0 unconditionally.
 */
package com.cydalin.business.device.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

public class WifiConfig extends JsonRequest2 {
    public String wifi_ssid;
    public String wifi_pwd;

    public short sess_time = 60;

    @Override
    public JsonPayload2 newResPayload() {
        return new JsonPayload2();
    }

    @Override
    public int valid() {
        return 0;
    }
}
