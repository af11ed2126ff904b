/*
 * Body for listing a user's homes, with an optional keyword. Nothing here fills in user_token,
 * unlike the requests that read it from FamilyStorage.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest;

public class UserHomesRequest extends JsonRequest {
    public String keyword;
    public String user_token;

    @Override
    public JsonPayload2 newResPayload() {
        return new UserHomesResult();
    }
}
