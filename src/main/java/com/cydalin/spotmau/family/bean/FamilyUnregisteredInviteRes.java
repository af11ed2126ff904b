/*
 * Response whose result is a list of FamilyUnregisterInviteInfo entries.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.JsonResponse;

import java.util.List;

public class FamilyUnregisteredInviteRes extends JsonResponse {
    public List<FamilyUnregisterInviteInfo> result;
}
