/*
 * Upload request that adds one integer ring_call value with a getter and setter, and a constant
 * TAG string.
 */
package com.cydalin.spotmau.dev.ipc.bean.upload;

public class RingCallRequest extends UploadRequest {
    public static final String TAG = "b";

    public int getRingCall() {
        return ring_call;
    }

    public void setRingCall(int ring_call) {
        this.ring_call = ring_call;
    }

    private int ring_call;
}
