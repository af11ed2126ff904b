/*
 * Content formats JSON, GPB and COAP, each with a fixed int code from 0 to 2.
 */
package com.cydalin.spotmau.communication.gpb.api;

/**
 * @ Description : <消息内容类型>
 */
public enum ContentType {
    JSON(0),
    GPB(1), COAP(2);
    public final int code;

    ContentType(int code) {
        this.code = code;
    }
}
