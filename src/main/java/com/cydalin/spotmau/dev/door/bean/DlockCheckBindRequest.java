package com.cydalin.spotmau.dev.door.bean;

import com.cydalin.common.json.JsonRequest;

/**
 * Asks the cloud whether the user holding user_token is bound to lock device_id.
 */
public class DlockCheckBindRequest extends JsonRequest {
    public String device_id;
    public String user_token;

    public DlockCheckBindRequest(String device_id, String user_token) {
        this.device_id = device_id;
        this.user_token = user_token;
    }
}
