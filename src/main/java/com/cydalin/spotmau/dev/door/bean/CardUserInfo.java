package com.cydalin.spotmau.dev.door.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

/**
 * ctrl/add_card_user: starts card enrollment, authorised by the admin password.
 */
public class CardUserInfo extends JsonRequest2 {
    public String pwd;
    public int timeout;

    @Override
    public JsonPayload2 newResPayload() {
        return new UserIdResult();
    }
}
