/*
 * Reply envelope listing FamilyApplicant entries, the users applying to join the family, beside
 * inherited status and msg.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.JsonResponse;

import java.util.List;

public class HomeApplysResult extends JsonResponse {
    public List<FamilyApplicant> result;

    @Override
    public String toString() {
        return "HomeApplysResult [status=" + status + ", msg=" + msg + ", result=" + result + "]";
    }
}
