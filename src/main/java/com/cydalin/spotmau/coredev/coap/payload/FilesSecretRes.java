/*
 * Reply to FilesPayload that pairs a secret key with the list of files it applies to.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;

import java.util.List;

public class FilesSecretRes extends JsonPayload2 {
    /**
     * 密钥
     */
    public String secret_key;
    /**
     * 文件
     */
    public List<String> files;
}
