package com.cydalin.spotmau.dev.door.bean;

import com.cydalin.common.json.JsonResponse;

import java.util.ArrayList;

/**
 * Reply to DlockUserTokenReq: the privileges of the user on the lock.
 */
public class DlockUserTokenRes extends JsonResponse {
    public ArrayList<DlockUserPrivilegeInfo> result;
}
