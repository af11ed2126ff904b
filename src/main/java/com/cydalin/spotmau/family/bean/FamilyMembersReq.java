/*
 * Request for one home's member list carrying the user token and home id. newResPayload returns a
 * fresh FamilyMemberListRes as the response type.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest;

/**
 * 获取家庭成员列表请求信息
 *
 */
public class FamilyMembersReq extends JsonRequest { // 获取家成员列表
    private String user_token;
    private int home_id;

    public FamilyMembersReq(String user_token, int home_id) {
        this.user_token = user_token;
        this.home_id = home_id;
    }

    @Override
    public JsonPayload2 newResPayload() {
        return new FamilyMemberListRes();
    }
}
