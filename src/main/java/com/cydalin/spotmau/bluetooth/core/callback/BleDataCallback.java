package com.cydalin.spotmau.bluetooth.core.callback;

/**
 * Answer to one write, tagged with the request id the write was sent with.
 */
public interface BleDataCallback<T> {

    void onSuccess(int requestId, T data);

    void onFailure(int requestId, int statusCode, String errorMessage);
}
