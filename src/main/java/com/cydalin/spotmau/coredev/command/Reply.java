/*
 * Holds the outcome of one command: an error code, where only 200 counts as success, the message
 * id it answers, and optional device id, uri, query and payload. Every constructor chains to the
 * four-argument form, which wraps the given bytes, possibly null, in a new JsonPayload2, so
 * payload is not null after construction.
 */
package com.cydalin.spotmau.coredev.command;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.core.hal.bean.AdapterType;

public class Reply {
    public boolean isResponse = true;//是不是回应包
    public int errorCode;
    public String deviceId;
    public String query;
    public String uri;
    public JsonPayload2 payload;
    /**
     * Stays None unless a caller assigns it.
     */
    public AdapterType adapterType = AdapterType.None;
    //请求id
    public int messageId;

    public boolean isSuccess() {
        return errorCode == 200;
    }

    @Override
    public String toString() {
        return "Reply" + "{" + "err=" + errorCode + ", mid=" + messageId
                + ", id='" + deviceId + '\'' + ", uri='" + uri
                + "'" + ", uq='" + query + '\'' + ", isRes=" + isResponse
                + ", type=" + adapterType + '}';

    }

    public Reply(int err, int mid) {
        this(err, mid, null);
    }

    public Reply(int err, int mid, String deviceId) {
        this(err, mid, deviceId, null);
    }

    public Reply(int err, int mid, String deviceid, byte[] data) {
        this.errorCode = err;
        this.deviceId = deviceid;
        this.messageId = mid;
        JsonPayload2 p = new JsonPayload2();
        p.rawData = data;
        this.payload = p;
    }
}
