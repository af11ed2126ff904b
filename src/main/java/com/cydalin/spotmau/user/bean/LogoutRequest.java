/*
 * Request bean holding only the auth token; SetZoneInfoRequest and ZoneCommonListRequest extend it
 * to inherit that token.
 */
package com.cydalin.spotmau.user.bean;

import app.net.http.HttpHelper;

import com.cydalin.common.json.JsonRequest;

/**
 * 类的用途 : 登出的报文对象
 */
public class LogoutRequest extends JsonRequest {
    /**
     * Read once, when the object is constructed.
     */
    public String user_token = HttpHelper.getAuthToken();
}
