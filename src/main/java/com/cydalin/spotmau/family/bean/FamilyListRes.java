/*
 * Reply envelope listing the join applications (FamilyApply) the current user sent; toString
 * includes the whole list.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.JsonResponse;

import java.util.List;

public class FamilyListRes extends JsonResponse {
    public List<FamilyApply> result;

    @Override
    public String toString() {
        return "FamilyListRes [status=" + status + ", msg=" + msg + ", result=" + result + "]";
    }
}
