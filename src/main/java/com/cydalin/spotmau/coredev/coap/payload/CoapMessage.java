/*
 * Holds the header data of one CoAP exchange (message id, confirmable flag, version, token, uri
 * and query) together with the device id, the adapter it came from and the parsed JsonResult
 * payload.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonResult;
import com.cydalin.core.hal.bean.AdapterType;

/**
 * CoapMessage包含mid,uri和payload
 */
public class CoapMessage {
    public int mid;
    public boolean isCON;
    /**
     * Defaults to version 1 and the LocalWifi adapter unless a caller changes them.
     */
    public int coapVer = 1;
    public String devId;
    public AdapterType fromAdapterType = AdapterType.LocalWifi;
    public JsonResult payload;
    public String uri;
    public String uriQuery; //uri的后缀信息
    private byte[] token;

    public CoapMessage(int mid, String devId) {
        this.devId = devId;
        this.mid = mid;
    }

    /**
     * Returns an empty array instead of null when no token was set, so callers can read its length
     * directly.
     */
    public byte[] getToken() {
        return (token == null) ? new byte[0] : token;
    }

    public void setCoapVer(int coapVer) {
        this.coapVer = coapVer;
    }

    public void setToken(byte[] token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "[mid=" + mid + ", devId=" + devId + ", pay=" + payload + ", uri=" + uri + ", adapter=" +
                fromAdapterType + "]";
    }
}
