/*
 * Reply to FileEncryPayload that holds the entry total and the secret key.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import android.text.TextUtils;

import com.cydalin.common.json.JsonPayload2;

public class PlaybackRes extends JsonPayload2 {

    public int total;
    public String secret_key;

    @Override
    public String toString() {
        // Shows only whether a key is present, never its value.
        return "PbRes{" +
                "total=" + total +
                "secret=" + !TextUtils.isEmpty(secret_key) +
                '}';
    }
}
