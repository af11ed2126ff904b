package com.cydalin.common;

/**
 * Result of an asynchronous call; the same as ResultCallback (status code and delivered object).
 */
public interface OnResultCallback<T> extends ResultCallback<T> {
}
