package com.cydalin.core.net.bean;

/**
 * Body of the cloud calls that only name the signed-in user.
 */
public class CommonUserReq {
    public String user_token;

    @Override
    public String toString() {
        return "CommonUserReq [user_token=" + user_token + "]";
    }
}
