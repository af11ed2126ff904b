/*
 * Request kinds CON, NON and ACK, with int codes 0, 1 and 2.
 */
package com.cydalin.spotmau.communication.gpb.api;

public enum RequestType {
    /**
     * 数据请求类型
     */
    CON(0x00), NON(0x01), ACK(0x02);
    public final int code;

    RequestType(int code) {
        this.code = code;
    }
}
