/*
 * Reply to VideoParamsPayload that holds the secret key.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import android.text.TextUtils;

import com.cydalin.common.json.JsonPayload2;

public class LiveRes extends JsonPayload2 {
    /**
     * 密钥
     */
    public String secret_key;

    @Override
    public String toString() {
        // Prints only whether a key is present, for example secret='true', and never the key
        // itself.
        return "LiveRes{" +
                "secret='" + !TextUtils.isEmpty(secret_key) +
                "'}";
    }
}
