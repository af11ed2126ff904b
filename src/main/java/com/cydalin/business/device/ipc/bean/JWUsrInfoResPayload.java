/*
 * Reply that GetUsrInfoReq.newResPayload creates, carrying a jiwei account id, email and password
 * plus two P2P verify codes. toString prints every field, including the password.
 */
package com.cydalin.business.device.ipc.bean;

import com.cydalin.core.command.bean.ResPayload;

public class JWUsrInfoResPayload extends ResPayload {
    
    public int jiwei_user_id;
    public String jiwei_email;
    public String jiwei_password;
    public int P2PVerifyCode1;
    public int P2PVerifyCode2;

    @Override
    public String toString() {
        return "JWUsrInfoResPayload [jiwei_user_id=" + jiwei_user_id + ", jiwei_email="
                + jiwei_email + ", jiwei_password=" + jiwei_password + ", P2PVerifyCode1="
                + P2PVerifyCode1 + ", P2PVerifyCode2=" + P2PVerifyCode2 + "]";
    }

}
