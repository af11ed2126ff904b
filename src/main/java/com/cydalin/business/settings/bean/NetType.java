package com.cydalin.business.settings.bean;

/**
 * Networks on which camera video may play: Wi-Fi only, or Wi-Fi and mobile data.
 */
public enum NetType {
    All(0),
    Wifi(1),
    Mobile(2);

    private final int code;

    NetType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
