/*
 * Body for listing a home's unregistered-member invites. The token is read from FamilyStorage when
 * the object is created, so it holds whatever token was stored at that moment.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest;
import com.cydalin.spotmau.family.storage.FamilyStorage;

public class UnregisteredInviteRequest extends JsonRequest {
    public int home_id;
    public String user_token = FamilyStorage.getUserToken();

    public UnregisteredInviteRequest(int i) {
        this.home_id = i;
    }

    @Override
    public JsonPayload2 newResPayload() {
        return new FamilyUnregisteredInviteRes();
    }
}
