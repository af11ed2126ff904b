/*
 * Inherits user_token and requests only the user_area_item key through params; newResPayload
 * returns a new ZoneCommonListResponse.
 */
package com.cydalin.spotmau.user.bean;

import com.cydalin.common.json.JsonPayload2;

/**
 * 类的用途 : 获取区域信息的请求
 */
public class ZoneCommonListRequest extends LogoutRequest {
    public String[] params = new String[]{"user_area_item"};

    @Override
    public JsonPayload2 newResPayload() {
        return new ZoneCommonListResponse();
    }
}
