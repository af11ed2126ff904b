/*
 * Callback that receives a header array and a data array, each with a size argument.
 */
package com.cydalin.spotmau.dev.ipc.listener;

public interface DataCallback {

    void onData(byte[] headData, int headSize, byte[] data, int dataSize);

}
