/*
 * Runtime exception that carries the fixed code 1003 and a caller message.
 */
package com.cydalin.exception;

public class InvalidDeviceException extends BaseRuntimeException {

    private static final long serialVersionUID = 8705207783923308994L;

    public InvalidDeviceException(String msg) {
        super(1003, msg);
    }

}
