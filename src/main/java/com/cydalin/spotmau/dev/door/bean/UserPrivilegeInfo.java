package com.cydalin.spotmau.dev.door.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

/**
 * Privilege update of one lock user: count, start_time and end_time limit the unlocks (-1 means no
 * limit); null fields are left out of the JSON.
 */
public class UserPrivilegeInfo extends JsonRequest2 {
    public int user_id;
    public String pwd;
    public String user_pwd;
    public String user_pwd_encry;
    public Integer unlock_multi_lock;
    public Integer count;
    public Long start_time;
    public Long end_time;

    @Override
    public JsonPayload2 newResPayload() {
        return new JsonPayload2();
    }
}
