/*
 * Reply envelope whose result lists FamilyInfo entries; toString prints inherited status and msg
 * with the list.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.JsonResponse;

import java.util.List;

public class UserHomesResult extends JsonResponse {
    public List<FamilyInfo> result;

    @Override
    public String toString() {
        return "UserHomesResult [status=" + status + ", msg=" + msg + ", result=" + result + "]";
    }
}
