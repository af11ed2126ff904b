/*
 * Holds one v4 attribute: the value v, plus the request sequence, command status, command sequence
 * and error fields. toString prints every field.
 */
package com.cydalin.spotmau.coredev.coap.v4.payload;

/**
 * attribute in v4 request payload
 */
public class AttrV4 {
    /**
     * Typed as Object, so any JSON value, whether text, number or nested structure, can be held
     * here.
     */
    public Object v;
    public int dsn; // 请求序列号
    public int cst; // 设备返回指令的状态, 成功或失败
    public int cns; // 设备返回指令的序列号
    public int ec; // 设备返回指令的错误码
    public int dec; //  错误信息的详细信息
    public String msg; // 错误信息

    @Override
    public String toString() {
        return "AttrV4{" +
                "v=" + v +
                ", dsn=" + dsn +
                ", cst=" + cst +
                ", cns=" + cns +
                ", ec=" + ec +
                ", dec=" + dec +
                ", msg='" + msg + '\'' +
                '}';
    }
}
