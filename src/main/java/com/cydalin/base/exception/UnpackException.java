package com.cydalin.base.exception;

/**
 * A reply that could not be unpacked.
 */
public class UnpackException extends Exception {
    private static final long serialVersionUID = 1L;

    public UnpackException(String message) {
        super(message);
    }
}
