package com.cydalin.ui.doorlock.interfaces;

/**
 * Hands a typed result with its result code back to the screen that asked for it.
 */
public interface ResultCallback<T> {
    void onResult(int resultCode, T result);
}
