/*
 * Offline-message request naming a session, a user and a batch, converted to and from protobuf by
 * native methods.
 */
package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.SpLogger;

public class PbOfflineMessageReq implements IProtobufPort {
    public long session_id;
    public String user_id;
    //消息批次号
    public int batch_number;
    //批次的大小
    public int batch_count;

    @Override
    public String toString() {
        // Prints every field; unlike the reply's toString, nothing is left out here.
        return "OfflineMsgReq{" +
                "session_id=" + session_id +
                ", user_id='" + user_id + '\'' +
                ", batch_number=" + batch_number +
                ", batch_count=" + batch_count +
                '}';
    }

    private static native int nativeInit();
    @Override
    public native void decodeProtobuf(byte[] buffer, int start_pos, int buffer_len) throws ProtobufException;
    @Override
    public native byte[] encodeProtobuf() throws ProtobufException;

    static {
        try {
            // Same init pattern as the other messages: a link failure is logged, not rethrown.
            nativeInit();
        } catch (UnsatisfiedLinkError e) {
            SpLogger.logError(e.getMessage());
        }
    }
}
