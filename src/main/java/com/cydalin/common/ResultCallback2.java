/*
 * Callback contract: one success result, or an error code with its exception.
 */
package com.cydalin.common;

public interface ResultCallback2<T> {
    void onSuccess(T successData);
    void onError(int errCode, Exception e);
}
