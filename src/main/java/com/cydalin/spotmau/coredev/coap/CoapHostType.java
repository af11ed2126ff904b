package com.cydalin.spotmau.coredev.coap;

/**
 * Kind of a CoAP peer, sent as from_type and to_type in the query of a V3 request.
 */
public enum CoapHostType {
    UNKNOWN(0),
    DEVICE(1),
    XUI(2);

    public final int code;

    CoapHostType(int code) {
        this.code = code;
    }

    public static CoapHostType valueOf(int code) {
        for (CoapHostType t : values()) {
            if (t.code == code) {
                return t;
            }
        }
        return UNKNOWN;
    }
}
