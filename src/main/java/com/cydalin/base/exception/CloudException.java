package com.cydalin.base.exception;

/**
 * Failure of a request to the cloud; the message tells what went wrong.
 */
public class CloudException extends Exception {
    private static final long serialVersionUID = 1L;

    public CloudException(String message) {
        super(message);
    }
}
