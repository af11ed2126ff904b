/*
 * Runtime exception for device binding that carries a status code chosen by the caller. The
 * constants name codes such as 4400, 505, 1329 and -1 for callers to pass.
 */
package com.cydalin.exception;

public class DeviceBindException extends BaseRuntimeException {
    public final static int STATUS_LOG_OUT = 4400;
    public final static int STATUS_LOG_FAIL = 505;
    public final static int STATUS_XMPP_ERR = 1329;
    public final static int STATUS_UNKOWN_ERR = -1;

    private static final long serialVersionUID = 1L;

    public DeviceBindException(int status, String msg) {
        super(status, msg);
    }
}
