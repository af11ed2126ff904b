/*
 * Reply to an offline-message request with status, counts and time ranges for the current and
 * remaining messages, plus an array of PbOfflineMessageItem entries, converted to and from
 * protobuf by native methods.
 */
package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.SpLogger;

public class PbOfflineMessageReply implements IProtobufPort {
    public long session_id;
    public int status;
    public int current_count;
    public long current_first_time;
    public long current_last_time;
    public int rest_count;
    public long rest_first_time;
    public long rest_last_time;
    public String name_count_info;
    public PbOfflineMessageItem[] offline_messages;

    @Override
    public String toString() {
        // offline_messages is not printed, so the string's length does not grow with the item
        // count.
        return "OfflineReply{" +
                "session_id=" + session_id +
                ", status=" + status +
                ", current_count=" + current_count +
                ", current_first_time=" + current_first_time +
                ", current_last_time=" + current_last_time +
                ", rest_count=" + rest_count +
                ", rest_first_time=" + rest_first_time +
                ", rest_last_time=" + rest_last_time +
                ", name_count_info='" + name_count_info + '\'' +
                '}';
    }

    private static native int nativeInit();
    @Override
    public native void decodeProtobuf(byte[] buffer, int start_pos, int buffer_len) throws ProtobufException;
    @Override
    public native byte[] encodeProtobuf() throws ProtobufException;

    static {
        try {
            nativeInit();
            // Also initializes the item class, which has no static block of its own; both calls
            // share one try, so if the first fails the second is skipped.
            PbOfflineMessageItem.nativeInit();
        } catch (UnsatisfiedLinkError e) {
            SpLogger.logError(e.getMessage());
        }
    }
}
