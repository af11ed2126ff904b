/*
 * Logout reply carrying a session id and a status; encoding and decoding happen in native code.
 * equals and hashCode use both fields and the exact class. The static block logs a link failure
 * instead of throwing.
 */
package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.SpLogger;

/**
 * Logout reply message.
 */

public class PbLogoutReply implements IProtobufPort {
	public long session_id;
    public int status;
    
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
        if (o == null || PbLogoutReply.class != o.getClass()) return false;

        PbLogoutReply that = (PbLogoutReply) o;

        // The session is checked first; status must match as well.
        if (session_id != that.session_id) return false;
        return status == that.status;

    }

    @Override
    public int hashCode() {
        // Folds session_id to 32 bits, then adds status after multiplying by 31; for example,
        // session 4 with status 0 gives 124.
        int result = (int) (session_id ^ (session_id >>> 32));
        result = 31 * result + status;
        return result;
    }
}
