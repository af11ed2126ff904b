/*
 * Kick-off message with a session id, user id, full id and kick flag; encoding and decoding happen
 * in native code. equals and hashCode cover all four fields and require the exact class. The
 * static block logs a link failure instead of throwing.
 */
package com.cydalin.core.gpb.jni;

import com.cydalin.common.log.SpLogger;

/**
 * PbKickOffApp
 */

public class PbKickOffApp implements IProtobufPort {

    public long session_id;
    public String user_id;
    public String full_id;
    public int kick_flag;
    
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
        if (o == null || PbKickOffApp.class != o.getClass()) return false;

        PbKickOffApp that = (PbKickOffApp) o;

        // The primitive fields are compared first; the string checks below treat two nulls as
        // equal.
        if (session_id != that.session_id) return false;
        if (kick_flag != that.kick_flag) return false;
        if (user_id != null ? !user_id.equals(that.user_id) : that.user_id != null) return false;
        return full_id != null ? full_id.equals(that.full_id) : that.full_id == null;

    }

    @Override
    public int hashCode() {
        // Mixes session, user_id, kick_flag and full_id in that order with multiplier 31; a null
        // string contributes 0.
        int result = (int) (session_id ^ (session_id >>> 32));
        result = 31 * result + (user_id != null ? user_id.hashCode() : 0);
        result = 31 * result + kick_flag;
        result = 31 * result + (full_id != null ? full_id.hashCode() : 0);
        return result;
    }
}
