package com.cydalin.spotmau.dev.door.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

/**
 * ctrl/add_fp_user: starts fingerprint enrollment into slot fp_id, authorised by the admin
 * password.
 */
public class FingerprintUserInfo extends JsonRequest2 {
    public int fp_id;
    public String pwd;
    public int timeout;

    @Override
    public JsonPayload2 newResPayload() {
        return new UserIdResult();
    }
}
