package com.cydalin.base.error;

/**
 * A request that could not be built (bad parameters or packing).
 */
public class RequestError extends Exception {
    private static final long serialVersionUID = 1L;

    public RequestError(String message) {
        super(message);
    }
}
