/*
 * Body for fetching a user's invites. It holds only a token, fixed by the constructor, and its
 * response payload type is UserInvitesResponse.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest;

public class UserInvitesRequest extends JsonRequest {
    private String user_token;

    public UserInvitesRequest(String str) {
        this.user_token = str;
    }

    @Override
    public JsonPayload2 newResPayload() {
        return new UserInvitesResponse();
    }
}
