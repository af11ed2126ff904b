/*
 * Request to invite someone by phone into a home, with nickname, avatar and extra callback
 * parameters. The constructor fills only the user token from FamilyStorage. The caller must set
 * home_id, phone and the other fields afterwards.
 */
package com.cydalin.spotmau.family.bean;

import androidx.collection.ArrayMap;

import com.cydalin.common.json.JsonRequest;
import com.cydalin.spotmau.family.storage.FamilyStorage;

public class InviteUnregisteredReq extends JsonRequest {
    public String user_token;
    public int home_id;
    public String phone;
    public String nick_name;
    public String avatar;

    public ArrayMap<String, Object> callback_params;

    public InviteUnregisteredReq() {
        this.user_token = FamilyStorage.getUserToken();
    }

    /**
     * The user token is left out, and callback_params is printed through its own toString.
     */
    @Override
    public String toString() {
        return "InviteUnregisterMenReq{" +
                "home_id=" + home_id +
                ", phone='" + phone + '\'' +
                ", nick_name='" + nick_name + '\'' +
                ", avatar='" + avatar + '\'' +
                ", callback_params='" + callback_params + '\'' +
                '}';
    }
}
