/*
 * Holds device-online notification fields and converts them to and from protobuf bytes through
 * native methods.
 */
package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.SpLogger;

public class PbNotifyDeviceOnline implements IProtobufPort {

    public long session_id;
    public String user_id;
    public String full_id;
    public String device_id;
    public int device_status;

    private static native int nativeInit();
    @Override
    public native void decodeProtobuf(byte[] buffer, int start_pos, int buffer_len) throws ProtobufException;
    @Override
    public native byte[] encodeProtobuf() throws ProtobufException;

    static {
        try {
            // Runs once when the class is initialized; a link failure is logged and swallowed, so
            // the class still loads.
            nativeInit();
        } catch (UnsatisfiedLinkError e) {
            SpLogger.logError(e.getMessage());
        }
    }


}
