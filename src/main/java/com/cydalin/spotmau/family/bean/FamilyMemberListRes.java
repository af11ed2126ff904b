/*
 * Response whose result holds the member list and starts as null. toString also prints the status
 * and msg fields inherited from JsonResponse. FamilyMembersReq names this as its payload type.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.JsonResponse;

import java.util.ArrayList;

public class FamilyMemberListRes extends JsonResponse {
    public ArrayList<FamilyMemberInfo> result = null;

    @Override
    public String toString() {
        return "FamilyUserInfoRes [status=" + status + ", msg=" + msg
                + ", result=" + result + "]";
    }
}
