package com.cydalin.base.error;

/**
 * A reply that could not be unpacked.
 */
public class ResponseError extends Exception {
    private static final long serialVersionUID = 1L;

    public ResponseError(String message) {
        super(message);
    }
}
