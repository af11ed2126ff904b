/*
 * Reply to a delivered message; it carries the same fields plus a status, and encoding and
 * decoding happen in native code. equals checks the exact class and then every field, including
 * the payload bytes by content. hashCode mixes the same fields with multiplier 31, so equal
 * replies hash alike. The static block logs a link failure instead of throwing.
 */
package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.SpLogger;

import java.util.Arrays;

/**
 * PbDeliverMessageReply
 */

public class PbDeliverMessageReply implements IProtobufPort {

    public int status;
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
        // The exact-class check means a subclass is never equal to an instance of this class.
        if (o == null || PbDeliverMessageReply.class != o.getClass()) return false;

        PbDeliverMessageReply that = (PbDeliverMessageReply) o;

        if (status != that.status) return false;
        if (session_id != that.session_id) return false;
        if (is_offline != that.is_offline) return false;
        if (user_id != null ? !user_id.equals(that.user_id) : that.user_id != null) return false;
        if (device_id != null ? !device_id.equals(that.device_id) : that.device_id != null)
            return false;
        // Arrays.equals compares payload bytes by content; two null payloads count as equal.
        if (!Arrays.equals(message, that.message)) return false;
        return full_id != null ? full_id.equals(that.full_id) : that.full_id == null;

    }

    @Override
    public int hashCode() {
        // Seeds the hash with status. Each later field multiplies the running value by 31. For
        // example, status 1 with every other field zero, false or null gives 31^6 = 887503681.
        int result = status;
        result = 31 * result + (int) (session_id ^ (session_id >>> 32));
        result = 31 * result + (user_id != null ? user_id.hashCode() : 0);
        result = 31 * result + (device_id != null ? device_id.hashCode() : 0);
        result = 31 * result + (is_offline ? 1 : 0);
        result = 31 * result + Arrays.hashCode(message);
        result = 31 * result + (full_id != null ? full_id.hashCode() : 0);
        return result;
    }
}
