/*
 * Heartbeat reply carrying a status and a session id; encoding and decoding happen in native code.
 * equals and hashCode use both fields and the exact class. The static block logs a link failure
 * instead of throwing.
 */
package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.SpLogger;

/**
 * PbHeartbeatReply
 */

public class PbHeartbeatReply implements IProtobufPort {
    public int status;
    public long session_id;

    static {
        try {
            nativeInit();
        } catch (UnsatisfiedLinkError ex) {
            SpLogger.logError(ex.getMessage());
        }
    }

    private native static int nativeInit();

    public native byte[] encodeProtobuf() throws ProtobufException;

    public native void decodeProtobuf(final byte[] data, int offset, int length) throws ProtobufException;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || PbHeartbeatReply.class != o.getClass()) return false;

        PbHeartbeatReply that = (PbHeartbeatReply) o;

        // The session is compared before status; both comparisons must hold for equality.
        if (session_id != that.session_id) return false;
        return status == that.status;

    }

    @Override
    public int hashCode() {
        // Folds session_id to 32 bits, then adds status after multiplying by 31; for example,
        // session 2 with status 1 gives 2 * 31 + 1 = 63.
        int result = (int) (session_id ^ (session_id >>> 32));
        result = 31 * result + status;
        return result;
    }
}
