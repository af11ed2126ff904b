package com.cydalin.exception;

/**
 * A device command that could not be made or sent; getCode is the result code reported for it.
 */
public class CmdException extends BaseRuntimeException {
    private static final long serialVersionUID = 1L;

    public CmdException(int code, String msg) {
        super(code, msg);
    }

    public int getCode() {
        return getStatus();
    }
}
