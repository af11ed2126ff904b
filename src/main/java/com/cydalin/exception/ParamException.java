package com.cydalin.exception;

/**
 * A parameter that cannot be used; status code 1001 like InvalidParamException.
 */
public class ParamException extends BaseRuntimeException {
    private static final long serialVersionUID = 1L;

    public ParamException(String msg) {
        super(1001, msg);
    }
}
