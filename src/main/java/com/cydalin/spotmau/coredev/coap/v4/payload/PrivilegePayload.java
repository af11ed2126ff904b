/*
 * Privilege upload body. SerializedName writes privil_id under the JSON key pid and encrypt_pwd
 * under epw, so the Java field names never appear in the JSON.
 */
package com.cydalin.spotmau.coredev.coap.v4.payload;

import com.google.gson.annotations.SerializedName;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

/**
 *  上传特权
 */
public class PrivilegePayload extends JsonRequest2 {
    @SerializedName("pid")
    public Integer privil_id; // 特权id,-1表示所有特权
    @SerializedName("epw")
    public String encrypt_pwd; // ExtensionHandler编码数据, 即AP使用id解码后的密码

    public PrivilegePayload(Integer privil_id, String encrypt_pwd) {
        this.privil_id = privil_id;
        this.encrypt_pwd = encrypt_pwd;
    }

    @Override
    public JsonPayload2 newResPayload() {
        return new JsonPayload2();
    }

    /**
     * Always returns 0, so this class checks no fields and accepts a null privil_id or
     * encrypt_pwd.
     */
    @Override
    public int valid() {
        return 0;
    }
}
