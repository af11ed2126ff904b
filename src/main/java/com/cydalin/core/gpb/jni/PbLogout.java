/*
 * Logout request carrying a session id and user id; encoding and decoding happen in native code.
 * equals and hashCode use both fields and the exact class. The static block logs a link failure
 * instead of throwing.
 */
package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.SpLogger;

/**
 * Logout message.
 */

public class PbLogout implements IProtobufPort {
    public long session_id;
    public String user_id;
    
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
        if (o == null || PbLogout.class != o.getClass()) return false;

        PbLogout logout = (PbLogout) o;

        if (session_id != logout.session_id) return false;
        // A null user_id equals only another null user_id.
        return user_id != null ? user_id.equals(logout.user_id) : logout.user_id == null;

    }

    @Override
    public int hashCode() {
        // Folds session_id to 32 bits, then mixes in user_id with 31; for example, session 3 with
        // a null user gives 93.
        int result = (int) (session_id ^ (session_id >>> 32));
        result = 31 * result + (user_id != null ? user_id.hashCode() : 0);
        return result;
    }
}
