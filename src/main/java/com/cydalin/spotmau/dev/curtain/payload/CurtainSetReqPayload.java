/*
 * Request body for storing a curtain type id; the token is taken when the object is constructed,
 * not when it is sent.
 */
package com.cydalin.spotmau.dev.curtain.payload;

import com.cydalin.common.json.JsonRequest;

import app.net.http.HttpHelper;

/**
 * 设置窗帘类型的请求体
 *
 */

public class CurtainSetReqPayload extends JsonRequest {

    public String user_token = HttpHelper.getAuthToken();

    public String device_id;

    /**
     * 窗帘的类型
     */
    public int curtain_type;
}
