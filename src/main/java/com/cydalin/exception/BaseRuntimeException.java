package com.cydalin.exception;

/**
 * 运行时异常基类: carries the status code that callers hand on to their result callbacks.
 */
public class BaseRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 4215386911727460313L;

    private final int status;

    public BaseRuntimeException(int status, String msg) {
        super(msg);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{status=" + status + ", msg=" + getMessage() + "}";
    }
}
