package com.cydalin.core.coap.bean;

import com.cydalin.core.command.bean.ReqPayload;
import com.cydalin.core.command.bean.ResPayload;

public class CKeyReqPayload  extends ReqPayload {
    /**
     * As a short, the longest lifetime it can hold is 32767 seconds.
     */
    public short expire_time;

    public CKeyReqPayload() {

    }

    /**
     * 扩展：秒密钥有效时长, 从初始化密钥时间点算起。如果是140就表示过期时间为140秒。如果为0或为空即请求永久密钥
     * @param expireTime
     */
    public CKeyReqPayload(Short expireTime) {
        // A null argument is treated as 0, requesting a permanent key.
        this.expire_time = expireTime == null ? 0 : expireTime;
    }

    @Override
    public ResPayload newResPayload() {
        return new CKeyResPayload();
    }

    @Override
    public int valid() {
        return 0;
    }

}
