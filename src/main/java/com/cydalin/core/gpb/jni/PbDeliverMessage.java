/*
 * Delivered message with session, user, device, offline-flag, payload and full-id fields; encoding
 * and decoding happen in native code. equals and hashCode cover every field. The payload is
 * compared by content through Arrays, and only instances of exactly this class compare equal. The
 * static block logs a link failure instead of throwing.
 */
package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.SpLogger;

import java.util.Arrays;

/**
 * PbDeliverMessage
 */

public class PbDeliverMessage implements IProtobufPort {

    public long session_id;
    public String user_id;
    public String device_id;
    public boolean is_offline;
    public byte[] message;

    public String full_id;
    
    static {
        try {
        	nativeInit();
        }
        catch (UnsatisfiedLinkError ex) {
        	SpLogger.logError(ex.getMessage());
        }
    }

    private native static int nativeInit();

    public native byte[] encodeProtobuf() throws ProtobufException;

    public native void decodeProtobuf(final byte[] data, int offset, int length) throws ProtobufException;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact-class test, rather than instanceof, means a subclass instance never equals an
        // instance of this class.
        if (o == null || PbDeliverMessage.class != o.getClass()) return false;

        PbDeliverMessage that = (PbDeliverMessage) o;

        if (session_id != that.session_id) return false;
        if (is_offline != that.is_offline) return false;
        if (user_id != null ? !user_id.equals(that.user_id) : that.user_id != null) return false;
        if (device_id != null ? !device_id.equals(that.device_id) : that.device_id != null)
            return false;
        // Compares byte contents, not array identity; two null arrays count as equal.
        if (!Arrays.equals(message, that.message)) return false;
        return full_id != null ? full_id.equals(that.full_id) : that.full_id == null;

    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits of session_id into the low 32, as Long.hashCode does; for
        // example, 0x100000002 hashes to 2 ^ 1 = 3.
        int result = (int) (session_id ^ (session_id >>> 32));
        result = 31 * result + (user_id != null ? user_id.hashCode() : 0);
        result = 31 * result + (device_id != null ? device_id.hashCode() : 0);
        result = 31 * result + (is_offline ? 1 : 0);
        // Hashes the payload by content, matching the content comparison in equals.
        result = 31 * result + Arrays.hashCode(message);
        result = 31 * result + (full_id != null ? full_id.hashCode() : 0);
        return result;
    }
}
