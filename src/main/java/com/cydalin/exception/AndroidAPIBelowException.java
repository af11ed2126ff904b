/*
 * Runtime exception that carries the fixed code 1020 and a caller message, both handed to
 * BaseRuntimeException.
 */
package com.cydalin.exception;

public class AndroidAPIBelowException extends BaseRuntimeException {
    private static final long serialVersionUID = 706043995273963492L;

    public AndroidAPIBelowException(String msg) {
        super(1020, msg);
    }

}
