/*
 * JsonRequest body for binding a device, carrying the user token, the device id and a numeric home
 * id, each with a getter and a setter.
 */
package com.cydalin.spotmau.coredev.info;

import com.cydalin.common.json.JsonRequest;

public class BindDeviceRequest extends JsonRequest {
    private String user_token;
    private String device_id;
    /**
     * home_id is an int here, while UserAccount keeps home_id as a String, so values passed
     * between them need converting.
     */
    private int home_id;

    /**
     * The constructor sets all three fields, and the setters can change each one afterwards, so
     * instances are mutable.
     */
    public BindDeviceRequest(String user_token, String device_id, int home_id) {
        this.user_token = user_token;
        this.device_id = device_id;
        this.home_id = home_id;
    }

    public String getDeviceId() {
        return device_id;
    }

    public int getHomeId() {
        return home_id;
    }

    public String getUserToken() {
        return user_token;
    }

    public void setDeviceId(String device_id) {
        this.device_id = device_id;
    }

    public void setHomeId(int home_id) {
        this.home_id = home_id;
    }

    public void setUserToken(String user_token) {
        this.user_token = user_token;
    }
}
