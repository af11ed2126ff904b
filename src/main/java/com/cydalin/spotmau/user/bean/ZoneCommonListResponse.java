/*
 * Envelope whose result is the ZoneCommonListInfo area map.
 */
package com.cydalin.spotmau.user.bean;

import com.cydalin.common.json.JsonResponse;

/**
 * 类的用途 : 获取公共区域信息
 */
public class ZoneCommonListResponse extends JsonResponse {
    public ZoneCommonListInfo result;
}
