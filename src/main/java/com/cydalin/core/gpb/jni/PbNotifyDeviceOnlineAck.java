/*
 * Acknowledgement message carrying only a session id, encoded and decoded by native methods.
 */
package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.SpLogger;

public class PbNotifyDeviceOnlineAck implements IProtobufPort {

    public long session_id;

    private static native int nativeInit();
    @Override
    public native void decodeProtobuf(byte[] buffer, int start_pos, int buffer_len) throws ProtobufException;
    @Override
    public native byte[] encodeProtobuf() throws ProtobufException;

    static {
        try {
            nativeInit();
        } catch (UnsatisfiedLinkError e) {
            // Only the error message is logged, and any later call to the native methods would
            // raise UnsatisfiedLinkError again.
            SpLogger.logError(e.getMessage());
        }
    }
}
