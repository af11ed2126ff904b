/*
 * Runtime exception whose code and message are both chosen by the caller and passed to
 * BaseRuntimeException.
 */
package com.cydalin.exception;

/**
 * <br>  类描述: 设备未找到异常
 */
public class DeviceFoundException extends BaseRuntimeException {
    private static final long serialVersionUID = -2386647168850259410L;

    public DeviceFoundException(int code, String msg) {
        super(code, msg);
    }

}
