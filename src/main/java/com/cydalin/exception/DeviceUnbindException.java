/*
 * Runtime exception for device unbinding that carries a status chosen by the caller. The named
 * codes 4400, 401 and 403 are provided as constants.
 */
package com.cydalin.exception;

public class DeviceUnbindException extends BaseRuntimeException {
    public final static int STATUS_LOG_OUT = 4400;
    public final static int STATUS_SESSION_EXPIRED = 401;
    public final static int STATUS_AUTH_FAIL = 403;

    private static final long serialVersionUID = 1L;

    public DeviceUnbindException(int status, String msg) {
        super(status, msg);
    }
}
