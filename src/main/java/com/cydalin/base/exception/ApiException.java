package com.cydalin.base.exception;

/**
 * Failure of a cloud API call; the message tells what went wrong.
 */
public class ApiException extends Exception {
    private static final long serialVersionUID = 1L;

    public ApiException(String message) {
        super(message);
    }
}
