package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.JsonRequest;

/**
 * Cancels the invite of family home_id to the user's home user_home_id.
 */
public class CancelInviteRequest extends JsonRequest {
    public String user_token;
    public int home_id;
    public int user_home_id;

    public CancelInviteRequest(String userToken, int homeId, int userHomeId) {
        this.user_token = userToken;
        this.home_id = homeId;
        this.user_home_id = userHomeId;
    }
}
