/*
 * Subscription payload built from one device id and an int session id; dls starts as a mutable
 * list holding that id, so further ids can be appended.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SubscribeV4ReqPayload extends EmptyReqPayload {
    public static final int MODE_LOCAL = 1;
    public static final int MODE_REMOTE = 2;

    public List<String> dls = new ArrayList<>();
    public int sd;

    /**
     * Gson writes and reads this field under the JSON name m instead of mode.
     */
    @SerializedName("m")
    public byte mode;

    public String ip;

    public short port;

    public SubscribeV4ReqPayload(String deviceId, int sessionId) {
        dls.add(deviceId);
        this.sd = sessionId;
    }

    @Override
    public String toString() {
        return "CSubscribeV4ReqPayload{" +
                "sd=" + sd +
                ", dls=" + dls +
                '}';
    }
}
