package com.cydalin.spotmau.wxapi.model;

/**
 * Answer of the WeChat OAuth access-token exchange for a login code.
 */
public class WxAccessTokenResponse {
    private String access_token;
    private int expires_in;
    private String refresh_token;
    private String openid;
    private String scope;
    private String unionid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}
