package com.cydalin.spotmau.dev.door.bean;

import com.cydalin.common.json.JsonPayload2;

/**
 * Reply of the lock's add-user commands: the id the lock gave the new user.
 */
public class UserIdResult extends JsonPayload2 {
    public int user_id;
}
