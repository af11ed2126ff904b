/*
 * Push-message request with target ids, platform details and a raw byte body, converted to and
 * from protobuf natively.
 */
package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.SpLogger;

public class PbPushMessage implements IProtobufPort {

    public long session_id;
    public String user_id;
    public String full_id;
    public boolean offline;
    /**
     * These three fields start at -1 instead of Java's default 0, so an instance whose fields are
     * never set holds -1 here.
     */
    public long expire_time = -1;
    public int platform = -1;
    public String push_id;
    public int manufactruer = -1;
    //消息体
    public byte[] message;

    private static native int nativeInit();
    @Override
    public native void decodeProtobuf(byte[] buffer, int start_pos, int buffer_len) throws ProtobufException;
    @Override
    public native byte[] encodeProtobuf() throws ProtobufException;

    static {
        try {
            nativeInit();
        } catch (UnsatisfiedLinkError e) {
            SpLogger.logError(e.getMessage());
        }
    }
}
