package com.cydalin.base.exception;

/**
 * Failure of a cloud API call of the newer interface; the message tells what went wrong.
 */
public class ApiException2 extends Exception {
    private static final long serialVersionUID = 1L;

    public ApiException2(String message) {
        super(message);
    }
}
