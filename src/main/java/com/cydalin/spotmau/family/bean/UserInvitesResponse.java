/*
 * Response payload listing FamilyUserInvite entries. status and msg come from JsonResponse, and
 * toString prints all three.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.JsonResponse;

import java.util.List;

public class UserInvitesResponse extends JsonResponse {
    public List<FamilyUserInvite> result;

    @Override
    public String toString() {
        return "UserInvitesInfoRes [status=" + this.status + ", msg=" + this.msg + ", result=" + this.result + "]";
    }
}
