package com.cydalin.common;

/**
 * Result callback: code is the status code of the call, data the object it delivers.
 */
public interface ResultCallback<T> {

    void onResultCallback(int code, T data);
}
