/*
 * Callback contract that reports either a result or a failure for a request target.
 */
package com.cydalin.core.images.callback;

public interface ImageResultListener<T> {

    void onSuccess(Object target, T result);

    void onFailure(Object target, Throwable ex, String errorMsg);
}
