/*
 * Inherits user_token from LogoutRequest and adds the area map to write, keyed by string.
 */
package com.cydalin.spotmau.user.bean;

import java.util.Map;

/**
 * 类的用途 : 设置区域信息的请求
 */
public class SetZoneInfoRequest extends LogoutRequest {
    public Map<String, ZoneCommonListInfo.ZoneCommonInfo> user_area_item;
}
