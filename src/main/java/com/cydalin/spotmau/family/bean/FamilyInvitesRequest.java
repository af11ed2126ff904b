/*
 * A request bean whose two fields, set once by the constructor, are the caller's token and the
 * family id.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.JsonRequest;

/**
 * Lists the invites family home_id has sent.
 */
public class FamilyInvitesRequest extends JsonRequest {
    public String user_token;
    public int home_id;

    public FamilyInvitesRequest(String userToken, int homeId) {
        this.user_token = userToken;
        this.home_id = homeId;
    }
}
