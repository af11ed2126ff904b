/*
 * Request to cancel an invitation sent to a phone number for one home. The user token is read from
 * FamilyStorage when the object is built, so it reflects the stored token at that moment.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.JsonRequest;
import com.cydalin.spotmau.family.storage.FamilyStorage;

public class CancelInviteReq extends JsonRequest {
    public String user_token;
    public int home_id;
    public String phone;

    public CancelInviteReq(int home_id, String phone) {
        this.user_token = FamilyStorage.getUserToken();
        this.home_id = home_id;
        this.phone = phone;
    }

    /**
     * The user token is left out of the text, which shows only home_id and phone.
     */
    @Override
    public String toString() {
        return "FamilyCancelInviteUnregisterMen{" +
                "home_id=" + home_id +
                ", phone='" + phone + '\'' +
                '}';
    }
}
